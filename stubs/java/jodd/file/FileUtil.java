// Stand-in (stubs/java) for the old jodd.file.FileUtil, which the served jodd-util no longer has; not the real library.
package jodd.file;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the old jodd.file.FileUtil: hands on to jodd.io.FileUtil of the served
 * org.jodd:jodd-util.
 */
public class FileUtil {
	public static byte[] readBytes(File file) throws IOException {
		return jodd.io.FileUtil.readBytes(file);
	}
}
