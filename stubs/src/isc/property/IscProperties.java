// Stand-in for the signing-device vendor's settings reader: reads isc.properties from the classpath.
package isc.property;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class IscProperties {
	private final Properties props = new Properties();

	public IscProperties() {
		try (InputStream in = IscProperties.class.getResourceAsStream("/isc.properties")) {
			if (in != null) {
				props.load(new InputStreamReader(in, "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String iscGetProperty(String name) {
		return props.getProperty(name);
	}
}
