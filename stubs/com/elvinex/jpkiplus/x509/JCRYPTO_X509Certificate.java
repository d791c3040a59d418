/*
 * Stand-in for the maker's jpkiplus library, which cannot be had: an X.509 certificate read by
 * the JDK's CertificateFactory, whose names are jpkiplus Names.
 */
package com.elvinex.jpkiplus.x509;

import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jpkiplus.pkcs7.IssuerAndSerialNumber;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

public class JCRYPTO_X509Certificate extends X509Certificate
{
	private final X509Certificate _cert;

	public JCRYPTO_X509Certificate( byte[] data ) throws CertificateException
	{
		_cert = ( X509Certificate ) CertificateFactory.getInstance( "X.509" ).generateCertificate( new ByteArrayInputStream( data ));
	}


	public JCRYPTO_X509Certificate( ASN1Object asn ) throws CertificateException, IOException
	{
		this( asn.getBERBytes());
	}


	public IssuerAndSerialNumber getIssuerAndSerialNumber()
	{
		return new IssuerAndSerialNumber( getIssuerDN(), getSerialNumber());
	}


	public Name getIssuerDN()
	{
		return new Name( _cert.getIssuerX500Principal().getEncoded());
	}


	public Name getSubjectDN()
	{
		return new Name( _cert.getSubjectX500Principal().getEncoded());
	}


	// the rest hands on to the JDK's certificate
	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException { _cert.checkValidity(); }
	public void checkValidity( Date date ) throws CertificateExpiredException, CertificateNotYetValidException { _cert.checkValidity( date ); }
	public int getVersion() { return _cert.getVersion(); }
	public BigInteger getSerialNumber() { return _cert.getSerialNumber(); }
	public Date getNotBefore() { return _cert.getNotBefore(); }
	public Date getNotAfter() { return _cert.getNotAfter(); }
	public byte[] getTBSCertificate() throws CertificateEncodingException { return _cert.getTBSCertificate(); }
	public byte[] getSignature() { return _cert.getSignature(); }
	public String getSigAlgName() { return _cert.getSigAlgName(); }
	public String getSigAlgOID() { return _cert.getSigAlgOID(); }
	public byte[] getSigAlgParams() { return _cert.getSigAlgParams(); }
	public boolean[] getIssuerUniqueID() { return _cert.getIssuerUniqueID(); }
	public boolean[] getSubjectUniqueID() { return _cert.getSubjectUniqueID(); }
	public boolean[] getKeyUsage() { return _cert.getKeyUsage(); }
	public int getBasicConstraints() { return _cert.getBasicConstraints(); }
	public byte[] getEncoded() throws CertificateEncodingException { return _cert.getEncoded(); }
	public void verify( PublicKey key ) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException { _cert.verify( key ); }
	public void verify( PublicKey key, String provider ) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException { _cert.verify( key, provider ); }
	public String toString() { return _cert.toString(); }
	public PublicKey getPublicKey() { return _cert.getPublicKey(); }
	public boolean hasUnsupportedCriticalExtension() { return _cert.hasUnsupportedCriticalExtension(); }
	public Set<String> getCriticalExtensionOIDs() { return _cert.getCriticalExtensionOIDs(); }
	public Set<String> getNonCriticalExtensionOIDs() { return _cert.getNonCriticalExtensionOIDs(); }
	public byte[] getExtensionValue( String oid ) { return _cert.getExtensionValue( oid ); }
}
