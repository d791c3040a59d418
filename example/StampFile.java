/*
 * Example: what a caller of the time-stamp library does. It installs the JCRYPTO provider, has a
 * Time-Stamp Authority stamp a file, prints the time stamp, then reads the stored token back and
 * checks it against the file.
 *
 * Usage: StampFile <TSA host:port> <folder holding the TSA's tsa.cer> <file>
 */
import com.elvinex.jcrypto.provider.JCRYPTO;
import com.elvinex.timestamp.TimeStamp;
import com.elvinex.timestamp.TimeStampService;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.Properties;

public class StampFile
{
	public static void main( String[] args ) throws Exception
	{
		Security.addProvider( new JCRYPTO());
		Properties props = new Properties();
		props.setProperty( "tsa.url", args[ 0 ] );
		props.setProperty( "tsa.certificate", new File( args[ 1 ], "tsa.cer" ).toURI().toString());
		byte[] data = Files.readAllBytes( new File( args[ 2 ] ).toPath());

		TimeStamp stamp = new TimeStampService( props ).requestTimeStamp( data );
		System.out.println( stamp );

		TimeStamp stored = new TimeStamp( stamp.toDER());
		System.out.println( "the stored token validates " + args[ 2 ] + ": " + stored.validate( data ));
	}
}
