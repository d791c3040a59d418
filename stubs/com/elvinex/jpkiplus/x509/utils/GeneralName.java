/*
 * Stand-in for the maker's jpkiplus library, which cannot be had.
 */
package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jpkiplus.x509.Name;

import java.io.IOException;

public class GeneralName
{
	private final org.bouncycastle.asn1.x509.GeneralName _name;

	public GeneralName( ASN1Object asn )
	{
		_name = org.bouncycastle.asn1.x509.GeneralName.getInstance( asn.toPrimitive());
	}


	/**
	 * @return the directory name, or null when the name is of another kind
	 */
	public Name getDirectoryName() throws IOException
	{
		if ( _name.getTagNo() != org.bouncycastle.asn1.x509.GeneralName.directoryName ) return null;
		return new Name( _name.getName().toASN1Primitive().getEncoded());
	}
}
