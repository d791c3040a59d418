/*
 * Stand-in for the maker's jcrypto library, which cannot be had.
 */
package com.elvinex.jcrypto.pkcs;

import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;

public class AlgorithmIdentifier
{
	private final org.bouncycastle.asn1.x509.AlgorithmIdentifier _algID;

	public AlgorithmIdentifier( ASN1Object asn )
	{
		_algID = org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance( asn.toPrimitive());
	}


	/**
	 * @param params the parameters, or null for none
	 */
	public AlgorithmIdentifier( ASN1ObjectIdentifier algorithm, ASN1Object params )
	{
		_algID = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(( org.bouncycastle.asn1.ASN1ObjectIdentifier ) algorithm.toPrimitive(),
			params == null ? null : params.toPrimitive());
	}


	public ASN1ObjectIdentifier getAlgorithm()
	{
		return ( ASN1ObjectIdentifier ) ASN1Object.fromPrimitive( _algID.getAlgorithm());
	}


	public ASN1Object toASN1Object()
	{
		return ASN1Object.fromPrimitive( _algID );
	}
}
