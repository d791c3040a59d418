/*
 * Stand-in for the maker's jcrypto ASN.1 library, which cannot be had: it wraps Bouncy Castle's
 * ASN.1 objects.
 */
package com.elvinex.jcrypto.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

public class ASN1Set extends ASN1Object
{
	ASN1Set( ASN1Primitive value )
	{
		super( value );
	}
}
