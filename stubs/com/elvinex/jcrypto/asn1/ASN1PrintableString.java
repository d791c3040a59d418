/*
 * Stand-in for the maker's jcrypto ASN.1 library, which cannot be had: it wraps Bouncy Castle's
 * ASN.1 objects.
 */
package com.elvinex.jcrypto.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;

public class ASN1PrintableString extends ASN1Object
{
	ASN1PrintableString( ASN1Primitive value )
	{
		super( value );
	}


	public String getValue()
	{
		return (( ASN1String ) _value ).getString();
	}
}
