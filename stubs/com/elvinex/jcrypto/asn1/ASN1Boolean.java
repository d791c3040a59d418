/*
 * Stand-in for the maker's jcrypto ASN.1 library, which cannot be had: it wraps Bouncy Castle's
 * ASN.1 objects.
 */
package com.elvinex.jcrypto.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

public class ASN1Boolean extends ASN1Object
{
	public ASN1Boolean( boolean value )
	{
		super( org.bouncycastle.asn1.ASN1Boolean.getInstance( value ));
	}


	ASN1Boolean( ASN1Primitive value )
	{
		super( value );
	}


	public boolean getValue()
	{
		return (( org.bouncycastle.asn1.ASN1Boolean ) _value ).isTrue();
	}
}
