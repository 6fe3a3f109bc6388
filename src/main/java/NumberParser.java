/**
 * The NumberParser class parses a byte array for decimal numbers separated by non-digit characters 
 * and stores them as bytes in a fixed array of 24 values. 
 * The first field of the data is skipped; each later number is stored once the character after it, or the end of the data, is read. 
 * The values array is reused between calls, so the returned bytes should be considered invalid after the next call to parseNumbers.
 */
public class NumberParser
{
	public NumberParser()
	{
		count = 0;
		values = new byte[ 24 ];
		active = false;
	}

	/**
	 * Parses the numbers in the given bytes and stores them in the values array.
	 * @param stream	The bytes to parse.
	 * @param dataLength	The number of bytes to scan.
	 * @return The values array holding the parsed numbers.
	 */
	public byte[] parseNumbers( byte[] stream, int dataLength )
	{
		String number = "";
		byte read = 0;
		// Each call parses its own data from the start of values.
		count = 0;
		wasSeparator = false;
		for( int i = 0; i < dataLength; i++ )
		{
			// Advances i inside the run of digits, so the outer loop's increment then skips the
			// character that ended the number.
			while( i < dataLength && stream[ i ] >= '0' && stream[ i ] <= '9' )
			{
				read = stream[ i++ ];
				wasSeparator = false;
				number = number + (char)read;
			}
			// The first number seen is only counted, never stored; each later one lands at count -
			// 1, so values[0] holds the second number.
			if( !wasSeparator )
			{
				if( count > 0 )
				{
					// Save previous number and start a new one.
					int number_value = Integer.valueOf(number).intValue();
				    // Values above 127 wrap to negative bytes, e.g. 200 is stored as -56.
				    values[ count - 1 ] = (byte)(number_value);
				}
				count++;
				wasSeparator = true;
			}
			number = "";
		}

		/* NOTES: The values array is reused rather than reallocated. 
		 * Clients should consider the returned values invalid after the next call to parseNumbers.
		*/
		return values;
	}
	
	public byte count;
	public byte values[];
	public boolean active;
	public boolean wasSeparator = false;
}
