/*
 * Stand-in for the maker's jcrypto ASN.1 library, which cannot be had: it wraps Bouncy Castle's
 * ASN.1 objects.
 */
package com.elvinex.jcrypto.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

public class ASN1Sequence extends ASN1Object
{
	public ASN1Sequence()
	{
		super( new DERSequence());
	}


	ASN1Sequence( ASN1Primitive value )
	{
		super( value );
	}


	public void addComponent( ASN1Object component )
	{
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.addAll( elements());
		v.add( component.toPrimitive());
		_value = new DERSequence( v );
	}


	public int getNumberOfComponents()
	{
		return elements().length;
	}
}
