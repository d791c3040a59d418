/*
 * Stand-in for the maker's jcrypto ASN.1 library, which cannot be had: it wraps Bouncy Castle's
 * ASN.1 objects.
 */
package com.elvinex.jcrypto.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

public class ASN1GeneralizedTime extends ASN1Object
{
	ASN1GeneralizedTime( ASN1Primitive value )
	{
		super( value );
	}


	/**
	 * @return the time as it is encoded, such as 20261217190053Z
	 */
	public String getValue()
	{
		return (( org.bouncycastle.asn1.ASN1GeneralizedTime ) _value ).getTimeString();
	}
}
