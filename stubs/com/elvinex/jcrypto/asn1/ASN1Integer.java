/*
 * Stand-in for the maker's jcrypto ASN.1 library, which cannot be had: it wraps Bouncy Castle's
 * ASN.1 objects.
 */
package com.elvinex.jcrypto.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

import java.math.BigInteger;

public class ASN1Integer extends ASN1Object
{
	public ASN1Integer( int value )
	{
		super( new org.bouncycastle.asn1.ASN1Integer( value ));
	}


	ASN1Integer( ASN1Primitive value )
	{
		super( value );
	}


	public int getIntValue()
	{
		return getBigIntegerValue().intValue();
	}


	public BigInteger getBigIntegerValue()
	{
		return (( org.bouncycastle.asn1.ASN1Integer ) _value ).getValue();
	}
}
