package com.elvinex.timestamp;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Boolean;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1PrintableString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1UTF8String;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.Name;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Represents an Internet Time-Stamp service.
 * It is used to obtain time-stamps on data, and these can be verified
 * using the same TimeStampService object, or by creating an individual
 * TimeStamp object once the data and the time-stamp have been transmitted
 * to the validating party.<br>
 * The TimeStampService is the only object that communicates with the Time-Stamp server.<br>
 * The Time-Stamp service is specified in a hierarchy of Properties objects, the defaults
 * given at the Properties() constructor.<br>
 * The internal hashing algorithm is specified as a name String for the MessageDigest
 * class constructor. The default MessageDigest implementation is SHA1.
 * Other implementations of the MessageDigest class can be used as long as their OIDs
 * are registered via the constant OIDs.<br>
 * Time-Stamps may be optained from an independent Time-Stamp Authority.
 * This has an associated policy OID, a URL on which its service is provided, and a
 * digital certificate. The socket used in requesting time-stamps has a read timeout
 * of 5000 milliseconds.
 */
public class TimeStampService {
	static public int VERSION = 1;

	/**
	 * Constructs a TimeStampService object, from the given Properties object.
	 * @param props the properties to be used for this service
	 * @exception TimeStampException if the TimeStampService cannot be initialised
	 */
	public TimeStampService(Properties props) throws TimeStampException {
		// check installed providers
		boolean jcrypto = false;
		Provider[] providers = Security.getProviders();
		for (int i = 0; i < providers.length; i++) {
			// The provider name must match "JCRYPTO" exactly.
			if ("JCRYPTO".equals(providers[i].getName())) jcrypto = true;
		}
		if (!jcrypto) throw new TimeStampException("JCRYPTO provider is not installed");

		String s = props.getProperty("tsa.url");
		if (s != null) {
			StringTokenizer st = new StringTokenizer(s, ":");
			_host = st.hasMoreTokens() ? st.nextToken() : null;
			if (_host == null) throw new TimeStampException("invalid \"tsa.url\" property");
			if (st.hasMoreTokens()) {
				try {
					// A port parsed as 0 is rejected by the required-property check below.
					_port = Integer.parseInt(st.nextToken());
				}
				catch (NumberFormatException x) {
					throw new TimeStampException("invalid port number");
				}
			}
		}

		try {
			// If SHA1 is unavailable, the digest stays null. The constructor then fails later
			// unless "hash.algorithm" supplies another algorithm.
			_digest = MessageDigest.getInstance("SHA1");
		}
		catch (NoSuchAlgorithmException x) {}
		s = props.getProperty("hash.algorithm");
		if (s != null) {
			try {
				_digest = MessageDigest.getInstance(s);
				// The algorithm must map to an OID, because requestTimeStamp encodes that OID in
				// the message imprint.
				if (OIDs.getOIDFromString(_digest.getAlgorithm()) == null)
					throw new TimeStampException("unrecognised hash algorithm");
			}
			catch (NoSuchAlgorithmException x) {
				throw new TimeStampException(x.getMessage());
			}
		}

		s = props.getProperty("tsa.policy");
		if (s != null) _policyOID = s;

		s = props.getProperty("tsa.name");
		if (s != null) _tsaName = s;

		s = props.getProperty("client.name");
		if (s != null) _clientName = s;

		Object o = props.get("tsa.certificate");
		if (o != null) {
			if (o instanceof String) {
				try {
					_tsaCertURL = (String)o;
					// The certificate is fetched once, during construction. Nothing is fetched
					// again later.
					URL url = new URL(_tsaCertURL);
					InputStream is = url.openStream();
					byte[] data = readFully(is);
					is.close();
					_tsaCert = new JCRYPTO_X509Certificate(data);
				}
				catch (Exception x) {
					throw new TimeStampException("cannot set \"tsa.certificate\" property: "+x.getMessage());
				}
			}
			else if (o instanceof X509Certificate) _tsaCert = (X509Certificate)o;
			else throw new TimeStampException("invalid \"tsa.certificate\" property");
			// check validity
			try {
				// Validity is checked against the current time only here. A certificate that
				// expires later is still used.
				_tsaCert.checkValidity();
			}
			catch (CertificateException x) {
				throw new TimeStampException(x.getMessage());
			}
		}

		o = props.get("tsa.ca_certificate");
		if (o != null) {
			if (o instanceof String) {
				try {
					_caCertURL = (String)o;
					URL url = new URL(_caCertURL);
					InputStream is = url.openStream();
					byte[] data = readFully(is);
					is.close();
					_caCert = new JCRYPTO_X509Certificate(data);
				}
				catch (Exception x) {
					throw new TimeStampException("cannot set \"tsa.ca_certificate\" property: "+x.getMessage());
				}
			}
			else if (o instanceof X509Certificate) _caCert = (X509Certificate)o;
			else throw new TimeStampException("invalid \"tsa.ca_certificate\" property");
			// check validity
			try {
				_caCert.checkValidity();
			}
			catch (CertificateException x) {
				throw new TimeStampException(x.getMessage());
			}
		}

		o = props.get("tsa.identity");
		if (o != null) {
			// A Principal is kept as given, and a String is parsed into a Name. Either one is
			// later matched with equals against the subject of the certificate in the token.
			if (o instanceof Principal) _identity = (Principal)o;
			else if (o instanceof String) {
				try {
					_identity = new Name((String)o);
				}
				catch (Exception x) {
					throw new TimeStampException(x.getMessage());
				}
			}
			else throw new TimeStampException("invalid \"tsa.identity\" property");
		}

		// Host and port start from defaults, so this check fails only on a port of 0.
		if (_host == null || _port == 0)
			throw new TimeStampException("the \"tsa.url\" property is required");
		if (_digest == null)
			throw new TimeStampException("the \"hash.algorithm\" property is required");
		if (_policyOID == null)
			throw new TimeStampException("the \"tsa.policy\" property is required");
		// A TSA certificate alone is enough. Without one, both the CA certificate and the identity
		// are needed.
		if (_tsaCert == null && (_caCert == null || _identity == null))
			throw new TimeStampException("either the \"tsa.certificate\" property OR the \"tsa.ca_certificate\" AND \"tsa.identity\" properties are required");
		// random source for the nonce parameter
		try {
			_random = SecureRandom.getInstance("BBS");
		}
		catch (Exception x) {
			throw new TimeStampException(x.getMessage());
		}
	}

	// reads the whole stream, which available() alone does not guarantee
	private static byte[] readFully(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	// reads exactly length bytes, growing the buffer only as data arrives
	private static byte[] readExactly(InputStream is, int length) throws IOException {
		// Initial capacity is capped at 4096, so a large declared length does not allocate until
		// the data actually arrives.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 4096));
		byte[] buf = new byte[4096];
		int remaining = length;
		while (remaining > 0) {
			int n = is.read(buf, 0, Math.min(remaining, buf.length));
			// A stream that ends early raises EOFException, which the handler at the end of
			// requestTimeStamp rethrows as a TimeStampException.
			if (n == -1) throw new EOFException();
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	/**
	 * Obtains a time-stamp on a set of data.
	 * The time-stamp signature is attempted, and then validated, using the TSA certificate
	 * that was provided in this TimeStampService.
	 * @param data the data to be time-stamped
	 * @return an object representing the time-stamped object
	 * @exception TimeStampException if the data cannot be time-stamped by the TSA
	 */
	public TimeStamp requestTimeStamp(byte[] data) throws TimeStampException {
		// Calls on one service share this digest. The reset discards any state left from an
		// earlier failed call.
		_digest.reset();

		// encode a request
		try {
			// TimeStampReq
			ASN1Sequence asn = new ASN1Sequence();
			// version = 1
			asn.addComponent(new ASN1Integer(VERSION));
			// messageImprint
			ASN1Sequence imprint = new ASN1Sequence();
			AlgorithmIdentifier algID = new AlgorithmIdentifier(OIDs.getOIDFromString(_digest.getAlgorithm()), null);
			imprint.addComponent(algID.toASN1Object());
			imprint.addComponent(new ASN1OctetString(_digest.digest(data)));
			asn.addComponent(imprint);
			// request policy
			if (_policyOID != null) asn.addComponent(new ASN1ObjectIdentifier(_policyOID));
			// nonce
			int nonce = _random.nextInt(1073741823);
			// nextInt excludes its bound, so the nonce is always in 0 to 1073741822 and never
			// negative.
			asn.addComponent(new ASN1Integer(nonce));
			// cert required
			asn.addComponent(new ASN1Boolean(true));
			byte[] request = DERCoder.encode(asn);
	
			// send a request
			// four bytes of length, then a zero flag byte, then the request
			int length = request.length + 1;
			Socket s = new Socket(_host, _port);
			// The timeout bounds each read on the socket. It does not bound the connect.
			s.setSoTimeout(5000);
			OutputStream os = s.getOutputStream();
			os.write((byte)(length >> 24));
			os.write((byte)(length >> 16));
			os.write((byte)(length >> 8));
			os.write((byte)length);
			os.write(0);
			os.write(request);
			
			// read a response
			DataInputStream is = new DataInputStream(s.getInputStream());
			// The length prefix counts the flag byte, so one is taken off. For example, a prefix
			// of 101 with flag 0 leaves 100 bytes of DER. With flag 0x0a the same prefix leaves
			// 98.
			length = is.readInt() - 1;
			// skip the flag byte; a 0x0a flag is followed by two more bytes to skip
			if (is.readByte() == 0x0a) {
				is.readChar();
				length -= 2;
			}
			// A prefix of 0, or a 0x0a flag with a prefix below 3, goes negative here and is
			// rejected before any read.
			if (length < 0) {
				s.close();
				throw new TimeStampException("invalid time-stamp response length");
			}
			byte[] response = readExactly(is, length);
			s.close();

			// decode response
			// TimeStampResp
			asn = (ASN1Sequence)DERCoder.decode(response);
			// PKIStatusInfo
			ASN1Sequence info = (ASN1Sequence)asn.getComponent(0);
			// status
			ASN1Integer status = (ASN1Integer)info.getComponent(0);
			// check status
			if (status.getIntValue() != 0 && status.getIntValue() != 1) {
				// find error message
				String error = "general time-stamp server error";
				// Index 0 is the status. If several text sequences follow, the last one read
				// becomes the message.
				for (int i = 1; i < info.getNumberOfComponents(); i++) {
					ASN1Object o = info.getComponent(i);
					if (o instanceof ASN1Sequence) {
						ASN1Sequence seq = (ASN1Sequence)o;
						StringBuffer sb = new StringBuffer();
						for (int j = 0; j < seq.getNumberOfComponents(); j++) {
							ASN1Object t = seq.getComponent(j);
							if (t instanceof ASN1UTF8String)
								sb.append(((ASN1UTF8String)t).getValue());
							if (t instanceof ASN1PrintableString)
								sb.append(((ASN1PrintableString)t).getValue());
						}
						error = sb.toString();
					}
					if (o instanceof ASN1BitString) {
						// failure info bits are not used
					}
				}
				throw new TimeStampException(error);
			}
			// timeStampToken
			TimeStamp timestamp = new TimeStamp(asn.getComponent(1));
	
			// check certificate
			if (_tsaCert != null) {
				// TSA certificate established, compare identifying information
				Principal ci = _tsaCert.getIssuerDN();
				Principal ti = timestamp.getCertificateIssuerName();
				BigInteger csn = _tsaCert.getSerialNumber();
				BigInteger tsn = timestamp.getCertificateSerialNumber();
				// The token must name the same issuer and serial number as the configured TSA
				// certificate. Only then is its signature checked against that certificate.
				if (!ci.equals(ti) || !csn.equals(tsn))
					throw new TimeStampException("time stamp issuer is not trusted: the certificate in the time stamp does not match the given TSA certificate");
			}
			else {
				// TSA certificate not established, use CA certificate and identity
				// get the certificate in the response message
				X509Certificate tsaCert = timestamp.getTSACertificate();
				if (tsaCert == null) throw new TimeStampException("time stamp issuer trust cannot be assessed: the time stamp does not contain a certificate");
				// check the certificate with the CA certificate key
				try {
					// The certificate from the token must be signed by the CA key before its
					// subject is compared with the identity. Only then is the token verified with
					// it.
					tsaCert.verify(_caCert.getPublicKey());
				}
				catch (Exception x) {
					throw new TimeStampException("the certificate in the time stamp cannot be verified by the given CA certificate: "+x.getMessage());
				}
				// compare the certificate subject with the identity
				Principal ci = tsaCert.getSubjectDN();
				if (!ci.equals(_identity))
					throw new TimeStampException("time stamp issuer is not trusted: the certificate in the time stamp does not match the given TSA identity");
			}
			// validate signature
			if (_tsaCert != null) {
				// verify the timestamp with the TSA certificate provided through properties
				if (!timestamp.verify(_tsaCert))
					throw new TimeStampException("the time stamp signature cannot be verified with the given TSA certificate");
			}
			else {
				// verify the timestamp with whatever certificate is in the token
				if (!timestamp.verify())
					throw new TimeStampException("the time stamp signature cannot be verified with the certificate on the timestamp");
			}
			// check nonce is OK
			if (nonce != timestamp.getNonce())
				throw new TimeStampException("the nonce returned in the time stamp does not match the nonce sent in the request");
			// validate the time-stamp is over the data
			if (!timestamp.validate(data))
				throw new TimeStampException("the time stamp does not represent the given data");
	
			return timestamp;
		}

		catch (Exception x) {
			x.printStackTrace();
			// Any failure, including a NullPointerException from a token without signer information,
			// socket read timeouts and casts that fail on an unexpected response structure,
			// surfaces with only its message.
			throw new TimeStampException(x.getMessage());
		}
	}


	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("client.name=").append(_clientName).append("\n");
		// The digest is non-null once the constructor has succeeded.
		s.append("hash.algorithm=").append(_digest.getAlgorithm()).append("\n");
		s.append("tsa.url=").append(_host).append(":").append(Integer.toString(_port)).append("\n");
		s.append("tsa.name=").append(_tsaName).append("\n");
		s.append("tsa.policy=").append(_policyOID).append("\n");
		s.append("tsa.identity=").append(_identity == null ? "" : _identity.getName()).append("\n");
		s.append("tsa.certificate=");
		// The URL is shown when the certificate was loaded from a String. Otherwise the issuer
		// name is shown.
		if (_tsaCertURL != null) s.append(_tsaCertURL).append("\n");
		else if (_tsaCert != null) s.append(_tsaCert.getIssuerDN().getName()).append("\n");
		else s.append("\n");
		s.append("tsa.ca_certificate=");
		if (_caCertURL != null) s.append(_caCertURL).append("\n");
		else if (_caCert != null) s.append(_caCert.getIssuerDN().getName()).append("\n");
		else s.append("\n");
		return s.toString();
	}


	private int _port = 318;
	private MessageDigest _digest;
	private Principal _identity;
	private SecureRandom _random;

	private String _clientName = "";
	private String _host = "localhost";
	private String _policyOID = "1.2.3.4";
	private String _tsaCertURL;
	private String _caCertURL;
	private String _tsaName = "";
	private X509Certificate _tsaCert;
	private X509Certificate _caCert;

}
