/*
 * Stand-in for the maker's jpkiplus library, which cannot be had.
 */
package com.elvinex.jpkiplus.pkcs7;

import com.elvinex.jcrypto.asn1.ASN1Object;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Set;

import java.io.IOException;

/**
 * The SignerInfos of a SignedData.
 */
public class SignerInfos
{
	private final ASN1Encodable[] _infos;

	public SignerInfos( ASN1Object set )
	{
		_infos = (( ASN1Set ) set.toPrimitive()).toArray();
	}


	public int getNumberSignerInfos()
	{
		return _infos.length;
	}


	/**
	 * @return the first SignerInfo
	 */
	public SignerInfo getSignerInfo() throws IOException
	{
		return new SignerInfo( _infos[ 0 ] );
	}
}
