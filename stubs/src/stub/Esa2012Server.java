// Stand-in for the ESA2012 seal-log server that Esa2012Util posts each signature's log to:
// prints each log it receives (its decoded form fields on one line) and answers 200.
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class Esa2012Server {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String form = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine();
			System.out.println(URLDecoder.decode(String.valueOf(form).replace("&", ", "), "UTF-8"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.out.println("ESA2012 seal-log stand-in listening on " + server.getAddress());
	}
}
