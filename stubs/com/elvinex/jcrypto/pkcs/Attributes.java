/*
 * Stand-in for the maker's jcrypto library, which cannot be had.
 */
package com.elvinex.jcrypto.pkcs;

import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;

/**
 * A set of attributes, such as the signed attributes of a SignerInfo.
 */
public class Attributes
{
	private final ASN1Object _set;

	public Attributes( ASN1Object set )
	{
		_set = set;
	}


	/**
	 * @return the first value of the attribute of that type, or null when there is none
	 */
	public ASN1Object parseAttribute( ASN1ObjectIdentifier type )
	{
		for ( ASN1Encodable e : (( ASN1Set ) _set.toPrimitive()).toArray())
		{
			Attribute attribute = Attribute.getInstance( e );
			if ( attribute.getAttrType().equals( type.toPrimitive()))
				return ASN1Object.fromPrimitive( attribute.getAttrValues().getObjectAt( 0 ));
		}
		return null;
	}


	public ASN1Object toASN1Object()
	{
		return _set;
	}
}
