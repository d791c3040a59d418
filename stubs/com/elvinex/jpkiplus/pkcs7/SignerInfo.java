/*
 * Stand-in for the maker's jpkiplus library, which cannot be had: it reads a SignerInfo with
 * Bouncy Castle.
 */
package com.elvinex.jpkiplus.pkcs7;

import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jpkiplus.x509.Name;

import org.bouncycastle.asn1.ASN1Encodable;

import java.io.IOException;

public class SignerInfo
{
	private final org.bouncycastle.asn1.cms.SignerInfo _info;
	private final IssuerAndSerialNumber _issuerAndSerialNumber;

	SignerInfo( ASN1Encodable asn ) throws IOException
	{
		_info = org.bouncycastle.asn1.cms.SignerInfo.getInstance( asn );
		org.bouncycastle.asn1.cms.IssuerAndSerialNumber id = org.bouncycastle.asn1.cms.IssuerAndSerialNumber.getInstance( _info.getSID().getId());
		_issuerAndSerialNumber = new IssuerAndSerialNumber( new Name( id.getName().getEncoded()), id.getSerialNumber().getValue());
	}


	public IssuerAndSerialNumber getIssuerAndSerialNumber()
	{
		return _issuerAndSerialNumber;
	}


	public AlgorithmIdentifier getDigestAlgorithm()
	{
		return new AlgorithmIdentifier( ASN1Object.fromPrimitive( _info.getDigestAlgorithm()));
	}


	public AlgorithmIdentifier getDigestEncryptionAlgorithm()
	{
		return new AlgorithmIdentifier( ASN1Object.fromPrimitive( _info.getDigestEncryptionAlgorithm()));
	}


	/**
	 * @return the signed attributes, or null when there are none
	 */
	public Attributes getAuthenticatedAttributes()
	{
		return _info.getAuthenticatedAttributes() == null ? null : new Attributes( ASN1Object.fromPrimitive( _info.getAuthenticatedAttributes()));
	}


	/**
	 * @return the signature
	 */
	public byte[] getEncryptedDigestInfo()
	{
		return _info.getEncryptedDigest().getOctets();
	}
}
