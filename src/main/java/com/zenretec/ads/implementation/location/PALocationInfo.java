/*
 * Holds one geographic lookup result (city, country, region, postal code and coordinates) with the
 * wall-clock time it was captured and an expiry interval. Instances come either from a JSON
 * response, stamped with the current time, or from a Coder, which restores the stored timestamp.
 * isValid compares the age since capture with the expiry. encode writes the fields under the same
 * keys the Coder constructor reads back, so the two must stay in step.
 */
package com.zenretec.ads.implementation.location;

import com.zenretec.ads.json.JSON;
import com.zenretec.ads.utilities.Coder;
import com.zenretec.ads.utilities.Coding;
import com.zenretec.ads.utilities.PAAdDateFormatter;

public class PALocationInfo implements Coding
{
	/**
	 * The same key constants are used for JSON parsing, encoding and decoding, so renaming one
	 * changes all three formats.
	 */
	private static final String kParamCity = "city";
	private static final String kParamCountry = "country";
	private static final String kParamLatitude = "latitude";
	private static final String kParamLongitude = "longitude";
	private static final String kParamRegion = "region";
	private static final String kParamPostal = "postal";
	private static final String kParamTimestamp = "geo_timestamp";
	private static final String kParamLocExpInt = "location_expiry_interval";
	
	private static final int ENCODER_VERSION = 1;
	
	private String city;
	private String country;
	private float latitude;
	private float longitude;
	private String region;
	private String postal;
	/**
	 * Milliseconds since the epoch at capture; zero or a negative value makes isValid return
	 * false.
	 */
	private long timestamp;
	private float expiry;
	/**
	 * Lazily built RFC 3339 form of timestamp, cached after the first call to timestamp().
	 */
	private String timestampString;
	
	public PALocationInfo(JSON json, float locationExpiryInterval)
	{
		city = json.stringForKey(kParamCity);
		country = json.stringForKey(kParamCountry);
		latitude = json.floatForKey(kParamLatitude);
		longitude = json.floatForKey(kParamLongitude);
		region = json.stringForKey(kParamRegion);
		postal = json.stringForKey(kParamPostal);
		expiry = locationExpiryInterval;
		timestamp = System.currentTimeMillis();
	}
	
	public boolean isValid()
	{
		boolean valid = false;
		
		// A non-positive timestamp, such as a decoded record that lacked one, is treated as never
		// valid.
		if (timestamp > 0)
		{
			long elapsed = System.currentTimeMillis() - timestamp;
			// Elapsed time is in milliseconds and is compared with expiry as is: with expiry
			// 60000, a record captured 59999 ms ago is valid and one captured 60000 ms ago is not.
			valid = elapsed < expiry;
		}
		
		return valid;
	}
	
	public String city()
	{
		return city;
	}
	
	public String country()
	{
		return country;
	}
	
	public float latitude()
	{
		return latitude;
	}
	
	public float longitude()
	{
		return longitude;
	}
	
	public String region()
	{
		return region;
	}
	
	public String postal()
	{
		return postal;
	}
	
	public String timestamp()
	{
		// Formatting happens once; timestamp is not changed after construction, so the cached
		// string does not go stale.
		if (timestampString == null)
		{
			timestampString = PAAdDateFormatter.getTimestampInRFC3339Format(timestamp);
		}
		
		return timestampString;
	}
	
	public float expiry()
	{
		return expiry;
	}
	
	// Coding implementation
	
	@Override
	public void encode(Coder encoder)
	{
		encoder.encode(city, kParamCity);
		encoder.encode(country, kParamCountry);
		encoder.encode(latitude, kParamLatitude);
		encoder.encode(longitude, kParamLongitude);
		encoder.encode(region, kParamRegion);
		encoder.encode(postal, kParamPostal);
		encoder.encode(timestamp, kParamTimestamp);
		encoder.encode(expiry, kParamLocExpInt);
	}
	
	public PALocationInfo(Coder decoder)
	{
		city = decoder.decodeString(kParamCity);
		country = decoder.decodeString(kParamCountry);
		latitude = decoder.decodeFloat(kParamLatitude);
		longitude = decoder.decodeFloat(kParamLongitude);
		region = decoder.decodeString(kParamRegion);
		postal = decoder.decodeString(kParamPostal);
		timestamp = decoder.decodeLong(kParamTimestamp);
		expiry = decoder.decodeInt(kParamLocExpInt);
	}	
}
