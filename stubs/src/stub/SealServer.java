// Stand-in for the seal server that com.dratetro.socket.SocketClient talks to: a socket server on the loopback
// address that answers "1=<company>" with AES.encrypt of the picture named after the company in a folder,
// and "2=<log>" by printing the log and answering "true".
package stub;

import com.dratetro.itextpdf.text.pdf.security.auth.AES;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

public class SealServer {
	private static final Logger logger = Logger.getLogger(SealServer.class);

	/**
	 * 启动签章服务
	 * 
	 * @param args
	 *            端口 印章图片目录
	 */
	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("签章服务已启动:" + server.getLocalSocketAddress());
		serve(server, new File(args[1]));
	}

	/**
	 * 逐个处理连接，直到 server 关闭：读到客户端关闭输出为止，回复后关闭连接
	 */
	public static void serve(ServerSocket server, File folder) {
		while (!server.isClosed()) {
			try (Socket client = server.accept()) {
				InputStream is = client.getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[8192];
				for (int n; (n = is.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				String request = new String(buf.toByteArray(), "UTF-8");
				String content = request.substring(request.indexOf('=') + 1);
				OutputStream os = client.getOutputStream();
				if (request.startsWith("1=")) {
					File[] pictures = folder.listFiles((dir, name) -> name.replaceFirst("\\.[^.]*$", "").equals(content));
					if (pictures != null && pictures.length > 0) {
						os.write(AES.encrypt(FileUtil.readBytesFromFile(pictures[0].getPath())));
					} else {
						logger.warn("没有印章图片:" + content);
					}
				} else if (request.startsWith("2=")) {
					System.out.println("日志:" + content);
					os.write("true".getBytes("UTF-8"));
				}
			} catch (Exception e) {
				if (!server.isClosed()) {
					logger.error(CommonUtil.getExceptionInfo(e));
				}
			}
		}
	}
}
