/*
 * Stand-in for the maker's jpkiplus library, which cannot be had.
 */
package com.elvinex.jpkiplus.pkcs7;

import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.io.IOException;
import java.security.cert.CertificateException;

/**
 * The certificates of a SignedData.
 */
public class CertificateChain
{
	private JCRYPTO_X509Certificate _certificate;

	public CertificateChain( ASN1Object set ) throws CertificateException, IOException
	{
		_certificate = new JCRYPTO_X509Certificate( set.getComponent( 0 ));
	}


	/**
	 * @return the first certificate
	 */
	public JCRYPTO_X509Certificate getCertificate()
	{
		return _certificate;
	}
}
