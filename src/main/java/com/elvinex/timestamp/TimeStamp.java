/*
 * Parses a DER time stamp token (a ContentInfo wrapping SignedData whose inner content is a
 * TSTInfo), keeps its fields, and checks its signature and imprint on request. Both constructors
 * keep the encoded bytes and call fromASN1. fromASN1 reads the TSTInfo first, then walks the rest
 * of the SignedData, passing the certificates to parseCertificates and the signer set to
 * parseSignerInfos. Parsing rejects a token whose TSA name, embedded certificate, content type or
 * message digest disagree. verify() later checks the signature over the signed attributes, and
 * validate() compares a caller's data hash with the imprint.
 */
package com.elvinex.timestamp;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Boolean;
import com.elvinex.jcrypto.asn1.ASN1GeneralizedTime;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1Set;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkcs7.SignerInfo;
import com.elvinex.jpkiplus.pkcs7.SignerInfos;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.utils.GeneralName;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.Signature;
import java.security.cert.X509Certificate;

/**
 *
 * This class represents a parsed timstamp.
 */
 
public class TimeStamp
{
    //OID 1.2.840.113549.1.9.16.2.12
	private final static ASN1ObjectIdentifier signingCertificateOID = new ASN1ObjectIdentifier( "1.2.840.113549.1.9.16.2.12", "signingCertificate" );
	/**
	 * The contentType signed attribute must equal this OID, or parseSignerInfos rejects the token.
	 */
	private final static ASN1ObjectIdentifier tstInfoOID = new ASN1ObjectIdentifier( "1.2.840.113549.1.9.16.1.4", "TSTInfo" );

	private BigInteger _serialno;
	private JCRYPTO_X509Certificate _tsaCert;
	private Principal _tsaName;
	private SignerInfo _signer;
	private String _hashID, _policyOID, _time;
	private boolean _ordering;
	/**
	 * Raw encoding of the signed attributes, saved only for old-format tokens so verify() hashes
	 * exactly the received bytes.
	 */
	private byte[] _attr;

	/**
	 * Bytes returned unchanged by toDER().
	 */
	private byte[] _data;

	private byte[] _hash;
	/**
	 * _accuracy is in microseconds, summed from the seconds, millis and micros fields. _nonce
	 * stays 0 when the TSTInfo has no nonce.
	 */
	private int _accuracy, _nonce;

	/**
	 * Set by parseSignerInfos when the messageDigest attribute covers the whole encapsulated
	 * ContentInfo rather than only the TSTInfo octets. It decides which attribute bytes verify()
	 * uses.
	 */
	private boolean _bOldTimeStamp = false;

	public TimeStamp( byte[] data ) throws TimeStampException
	{
		try
		{
			_bOldTimeStamp = false;
			_data = data;
			fromASN1( DERCoder.decode( data ));
		}
		catch ( CoderException e )
		{
			// Only decoding failures arrive here, because fromASN1 already wraps its own errors.
			// The cause is reduced to its message.
			throw new TimeStampException( e.getMessage());
		}
	}


	protected TimeStamp( ASN1Object asn ) throws TimeStampException, Exception
	{
		try
		{
			_bOldTimeStamp = false;
			// Re-encoding the object gives toDER() DER bytes for a token built from an already
			// decoded object.
			_data = DERCoder.encode( asn );
			fromASN1( asn );
		}
		catch ( CoderException e )
		{
			throw new TimeStampException( e.getMessage());
		}
	}


	/**
	 * Verify signature of time stamp using TSA certificate contained in time stamp
	 * @return true if signature verified, else false
	 */
	public boolean verify() throws TimeStampException
	{
		// Without an embedded certificate this returns false instead of throwing, unlike
		// verify(X509Certificate) given null.
		if ( _tsaCert == null ) return false;
		return verify( _tsaCert );
	}


	/**
	 * Verify signature of time stamp using supplied TSA certificate
	 * @param tsaCertificate TSA certificate against which to validate signature
	 * @return true if signature verified, else false
	 */
	public boolean verify( X509Certificate tsaCertificate ) throws TimeStampException
	{
		if ( tsaCertificate == null ) throw new TimeStampException( "no certificate" );

		try
		{
			String hashID = OIDs.getStringFromOID( _signer.getDigestAlgorithm().getAlgorithm() );
			ASN1ObjectIdentifier asn1EncryptionAlgorithm = _signer.getDigestEncryptionAlgorithm().getAlgorithm();
			String encryptID;

			// The JCA name is the hash name plus "with" plus the encryption name. For example,
			// SHA256 with rsaEncryption gives "SHA256withRSA". When the encryption OID maps to
			// "SHA1withRSA" and the hash is SHA1, a fixed name is used so the hash is not doubled.
			if ( Utils.cmpIntArrays( OIDs.rsaEncryption.getValue(), asn1EncryptionAlgorithm.getValue()))
				encryptID = "RSA";
			else
				encryptID = OIDs.getStringFromOID( asn1EncryptionAlgorithm );
			String algorithmStr;
			if ( hashID.equals( "SHA1" ) && encryptID.equals( "SHA1withRSA" ))
				algorithmStr = "SHA1WithRSA";
			else
				algorithmStr = new StringBuffer().append( hashID ).append( "with" ).append( encryptID ).toString();
				
			Signature signature = Signature.getInstance( algorithmStr );
			signature.initVerify( tsaCertificate.getPublicKey() );
			
			// If this is old format, use the saved authenticated attributes
			if (_bOldTimeStamp)
			{
				// In SignerInfo the signed attributes carry an implicit [0] tag, but CMS signs
				// their SET OF encoding, so the first tag byte is replaced with 0x31 before
				// hashing. Rewriting the saved array in place gives the same bytes on every call.
				_attr[ 0 ] = 0x31;
				signature.update( _attr );
			}
			else
			{
				byte[] attr = DERCoder.encode( _signer.getAuthenticatedAttributes().toASN1Object());
				attr[ 0 ] = 0x31;
				signature.update( attr );
			}
			return( signature.verify( _signer.getEncryptedDigestInfo()));
		}
		catch ( Exception e )
		{
			// Unknown algorithm names, key errors and encoding errors all arrive here as a
			// TimeStampException.
			throw new TimeStampException( e.getMessage());
		}
	}


	/**
	 * Generate hash value of entirety of supplied data, and compare with hash value in time stamp.
	 * @param data payload of timestamp to test.
	 * @return true if hashes sames, else false
	 */
	public boolean validate( byte[] data ) throws TimeStampException
	{
		try
		{
			// Uses the messageImprint algorithm from the TSTInfo, which can differ from the
			// signer's digest algorithm. The whole array is hashed.
			MessageDigest digest = MessageDigest.getInstance(_hashID);

			byte[] hash = digest.digest( data );

			return MessageDigest.isEqual( hash, _hash );
		}
		catch ( Exception e )
		{
			throw new TimeStampException( e.getMessage());
		}
	}


	public String getTime()
	{
		return _time;
	}


	public int getAccuracy()
	{
		return _accuracy;
	}


	public boolean getOrdering()
	{
		return _ordering;
	}


	public Principal getTSAName()
	{
		return _tsaName;
	}


	public X509Certificate getTSACertificate()
	{
		return _tsaCert;
	}


	public Principal getCertificateIssuerName()
	{
		return _signer.getIssuerAndSerialNumber().getIssuer();
	}


	public BigInteger getCertificateSerialNumber()
	{
		// Returns zero when the serial number cannot be converted, because the exception is
		// swallowed.
		BigInteger i = BigInteger.ZERO;
		try
		{
			i = mpa_num.convertToBigInteger( _signer.getIssuerAndSerialNumber().getSerialNumber());
		}
		catch (Exception e){}
		return i;
	}


	public byte[] getHashValue()
	{
		return _hash;
	}


	public String getHashAlgorithm()
	{
		return _hashID;
	}


	public BigInteger getSerialNumber()
	{
		return _serialno;
	}


	public String getPolicy()
	{
		return _policyOID;
	}


	public byte[] toDER()
	{
		return _data;
	}


	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "hash algorithm = " ).append( getHashAlgorithm()).append( "\n" );
		sb.append( "hash value = " ).append( Utils.toByteString( getHashValue())).append( "\n" );
		sb.append( "time = " ).append( getTime()).append( "  accuracy = " ).append( getAccuracy()).append( "\n" );
		sb.append( "serial no = " ).append( getSerialNumber()).append( "\n" );
		sb.append( "tsa = " ).append( getTSAName() == null ? "" : getTSAName().toString()).append( "\n" );
		// Needs _signer, which is set only when the SignedData contained a signer set.
		sb.append( "ca = " ).append( getCertificateIssuerName().toString()).append( "\n" );
		sb.append( "verified = " );
		try
		{
			sb.append( verify());
		}
		catch ( TimeStampException e )
		{
			sb.append( "(" ).append( e.getMessage()).append( ")" );
		}
		return sb.toString();
	}


	protected int getNonce()
	{
		return _nonce;
	}


	private void fromASN1( ASN1Object asn ) throws TimeStampException
	{
		try
		{
			// The ContentInfo's second element is the [0] EXPLICIT SignedData. SignedData element
			// 2 is the encapsulated content. Its element 1 is an explicitly tagged OCTET STRING
			// whose value is the DER TSTInfo, decoded a second time here.
			ASN1Sequence signedData = ( ASN1Sequence ) DERCoder.decodeExplicit( asn.getComponent( 1 ));
			ASN1Sequence contentInfo = ( ASN1Sequence ) signedData.getComponent( 2 );
			ASN1ObjectIdentifier tstOID = ( ASN1ObjectIdentifier ) contentInfo.getComponent( 0 );
			ASN1Sequence tstInfo = ( ASN1Sequence ) DERCoder.decode((( ASN1OctetString ) DERCoder.decodeExplicit( contentInfo.getComponent( 1 ))).getValue());

			parseTSTInfo( tstInfo );
			// Starting at 3 skips the version, the digestAlgorithms SET and the content. Starting
			// lower would mistake the digestAlgorithms SET for the signer set. In SignedData
			// order, certificates come before signerInfos, so _tsaCert is set when the signer is
			// compared with it. parseTSTInfo runs first so _tsaName is ready for
			// parseCertificates.
			for ( int i = 3; i < signedData.getNumberOfComponents(); i++ )
			{
				ASN1Object component = signedData.getComponent( i );
				if ( component instanceof ASN1Set )
				{
						parseSignerInfos( component, contentInfo );
				}
				else if ( component.taggedValue() == 0 )
					parseCertificates( component );
				else if ( component.taggedValue() == 1 )
					parseCRLs( component );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			// Errors from the nested parsers, including a TimeStampException, are rewrapped with
			// only their message.
			throw new TimeStampException( e.getMessage());
		}
	}


	private void parseTSTInfo( ASN1Sequence tstInfo ) throws Exception
	{
		// The five required TSTInfo fields are read by position: version, policy, messageImprint
		// {hashAlgorithm, hashedMessage}, serialNumber and genTime.
		ASN1Integer version = ( ASN1Integer ) tstInfo.getComponent( 0 );
		ASN1ObjectIdentifier policyOID = ( ASN1ObjectIdentifier ) tstInfo.getComponent( 1 );
		_policyOID = policyOID.toString();
		ASN1Sequence imprint = ( ASN1Sequence ) tstInfo.getComponent( 2 );
		AlgorithmIdentifier algID = new AlgorithmIdentifier( imprint.getComponent( 0 ));
		_hashID = OIDs.getStringFromOID( algID.getAlgorithm());
		ASN1OctetString hash = ( ASN1OctetString ) imprint.getComponent( 1 );
		_hash = hash.getValue();
		ASN1Integer serialno = ( ASN1Integer ) tstInfo.getComponent( 3 );
		_serialno = serialno.getBigIntegerValue();
		ASN1GeneralizedTime time = ( ASN1GeneralizedTime ) tstInfo.getComponent( 4 );
		_time = time.getValue();

		// The optional fields are told apart by their type rather than by position: INTEGER nonce,
		// BOOLEAN ordering, SEQUENCE accuracy, [0] tsa and [1] extensions.
		for ( int i = 5; i < tstInfo.getNumberOfComponents(); i++ )
		{
			ASN1Object component = tstInfo.getComponent( i );
			if ( component instanceof ASN1Integer )
				_nonce = (( ASN1Integer ) component ).getIntValue();
			else if ( component instanceof ASN1Boolean )
				_ordering = (( ASN1Boolean ) component ).getValue();
			else if ( component instanceof ASN1Sequence )
			{
				ASN1Sequence accuracyInfo = ( ASN1Sequence ) component;
				for ( int j = 0; j < accuracyInfo.getNumberOfComponents(); j++ )
				{
					ASN1Object item = accuracyInfo.getComponent( j );
					// Items with taggedContext() 0 are the untagged seconds, scaled by a million.
					// [0] is millis and [1] is micros. For example, seconds 1 and millis 500 give
					// 1,000,000 + 500,000 = 1,500,000.
					if ( item.taggedContext() == 0 )
						_accuracy += (( ASN1Integer ) item ).getIntValue() * 1000000; //!!! overflow
					else if ( item.taggedValue() == 0 )
					{
						ASN1Integer millis = ( ASN1Integer ) DERCoder.decodeImplicit( item, ASN1.INTEGER );
						_accuracy += millis.getIntValue() * 1000;
					}
					else if ( item.taggedValue() == 1 )
					{
						ASN1Integer micros = ( ASN1Integer ) DERCoder.decodeImplicit( item, ASN1.INTEGER );
						_accuracy += micros.getIntValue();
					}
				}
			}
			else if ( component.taggedValue() == 0 )
			{
				// The tsa field is an explicitly tagged GeneralName. It is unwrapped and decoded
				// again from its bytes, and only its directory name is kept.
				component = DERCoder.decodeExplicit( component );
				component = DERCoder.decode( component.getBERBytes());
				GeneralName name = new GeneralName( component );
				_tsaName = name.getDirectoryName();
			}
			else if ( component.taggedValue() == 1 )
				;
		}
	}


	private void parseCertificates( ASN1Object asn ) throws Exception
	{
		try
		{
			// Certificates are an implicitly tagged SET. If re-tagging them as a SET fails to
			// decode, the first element is instead read as an explicitly tagged single
			// certificate.
			ASN1Object certChainDer = DERCoder.decodeImplicit(asn, ASN1.SET);
			CertificateChain certs = new CertificateChain( certChainDer);
			_tsaCert = certs.getCertificate();
		}
		catch ( CoderException e )
		{
			ASN1Object firstCertObject = asn.getComponent(0);
			ASN1Object certDer = DERCoder.decodeExplicit( firstCertObject );
			_tsaCert = new JCRYPTO_X509Certificate( certDer );
		}

		// The name check runs only when the TSTInfo named a TSA and a certificate was found. It
		// compares with Principal.equals.
		if (( _tsaCert != null ) && ( _tsaName != null ))
		{
			if ( !_tsaName.equals( _tsaCert.getSubjectDN()))
				throw new TimeStampException( "TSA name does not match TSA certificate subject name" );
		}
	}


	private void parseCRLs( ASN1Object asn ) throws Exception
	{
	}


	private void parseSignerInfos( ASN1Object signerInfos, ASN1Object contentInfo ) throws Exception
	{
		SignerInfos signers = new SignerInfos( signerInfos );
		// An empty signer set is rejected. Otherwise one signer, the one getSignerInfo returns, is
		// used for every later check.
		if ( signers.getNumberSignerInfos() < 1 )
			throw new TimeStampException( "time stamp has no signer information" );

		_signer = signers.getSignerInfo();

		// When certificates are embedded, the signer's issuer and serial number must match the
		// extracted certificate.
		if (( _tsaCert != null )
			&& !_signer.getIssuerAndSerialNumber().equals( _tsaCert.getIssuerAndSerialNumber()))
			throw new TimeStampException( "time stamp signer does not match embedded certificate" );

		Attributes attributes = _signer.getAuthenticatedAttributes();
		if ( attributes == null )
			throw new TimeStampException( "no authenticated attributes in signer information" );

		//get contentType from signer attribs - must be per RFC3161
		ASN1Object component = attributes.parseAttribute(OIDs.contentType);
		if ( component == null  || !( component instanceof ASN1ObjectIdentifier ))
			throw new TimeStampException( "no ContentType attribute in signer information" );
		if ( !component.equals(tstInfoOID))
			throw new TimeStampException( "signed content is not time stamp token");

		//get message digest from signer attribs - must be per RFC3161, signer attributes must contain the hash of the contained data
		component = attributes.parseAttribute(OIDs.messageDigest);
		if ( component == null || !( component instanceof ASN1OctetString ))
			throw new TimeStampException( "no MessageDigest attribute in signer information" );
		byte[] attrHash = (( ASN1OctetString ) component ).getValue();
		String hashID = OIDs.getStringFromOID( _signer.getDigestAlgorithm().getAlgorithm());
		// Hashes the TSTInfo octets with the signer's digest algorithm and compares the result
		// with the messageDigest attribute.
		MessageDigest digest = MessageDigest.getInstance( hashID );
		ASN1Object innerContent = DERCoder.decodeExplicit( contentInfo.getComponent( 1 ));
		byte[] bytes = (( ASN1OctetString ) innerContent).getValue();
		byte[] tstHash = digest.digest( bytes);
		if ( !MessageDigest.isEqual( attrHash, tstHash ))
		{
			// See if its an old format timestamp
			byte[] altTSTHash = digest.digest(DERCoder.encode(contentInfo));
			if ( !MessageDigest.isEqual( attrHash, altTSTHash ))
				throw new TimeStampException( "time stamp token has been modified");

			_bOldTimeStamp = true;
			try
			{
				ASN1Object asn1SignerInfo = ((ASN1Set)signerInfos).getComponent( 0 );
				// Element 3 of the SignerInfo SEQUENCE (after version, signer identifier and
				// digest algorithm) is the tagged signed-attribute block. Its raw bytes are kept
				// for verify().
				asn1SignerInfo = ((ASN1Sequence)asn1SignerInfo).getComponent( 3 );
				_attr = asn1SignerInfo.getBERBytes();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				throw new TimeStampException( "invalid signer information in old format time stamp" );
			}
		}

		//get signing certificate from signer attribs
		component = attributes.parseAttribute( signingCertificateOID );
		// A signingCertificate attribute must be present. The token is also rejected when the
		// attribute parses as an OCTET STRING.
		if (  component == null  || ( component instanceof ASN1OctetString ))
			throw new TimeStampException( "no Certificate attribute in signer information" );
	}
}
