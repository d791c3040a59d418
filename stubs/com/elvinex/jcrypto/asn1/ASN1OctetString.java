/*
 * Stand-in for the maker's jcrypto ASN.1 library, which cannot be had: it wraps Bouncy Castle's
 * ASN.1 objects.
 */
package com.elvinex.jcrypto.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

public class ASN1OctetString extends ASN1Object
{
	public ASN1OctetString( byte[] value )
	{
		super( new DEROctetString( value ));
	}


	ASN1OctetString( ASN1Primitive value )
	{
		super( value );
	}


	public byte[] getValue()
	{
		return (( org.bouncycastle.asn1.ASN1OctetString ) _value ).getOctets();
	}
}
