package df.util.type;

import df.util.Util;
import df.util.android.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {

    public static final String TAG = Util.toTAG(Decompress.class);
    
	private String _location;
	private String _zipFile;

	public Decompress(String zipFile, String location) {
		_zipFile = zipFile;
		_location = location;

		dirChecker("");
	}

	private void dirChecker(String dir) {
		File f = new File(_location + dir);
		if (!f.isDirectory())
			f.mkdirs();
	}

	public void unzip() {
		try {
			FileInputStream fin = new FileInputStream(_zipFile);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				// Skip entries that would escape the target directory
				boolean outside = false;
				for (String part : ze.getName().split("[/\\\\]")) {
					if ("..".equals(part)) {
						outside = true;
						break;
					}
				}
				if (outside) {
					LogUtil.e(TAG, "skip entry outside target, name = " + ze.getName());
					continue;
				}

				if (ze.isDirectory()) {
					dirChecker(ze.getName());
				} else {
					String tmpFileName = _location + ze.getName();
					try {
						File tmpFile = new File(tmpFileName);
						if (tmpFile.exists())
							tmpFile.delete();
						
						FileOutputStream fout = new FileOutputStream(tmpFileName);
						byte[] buffers = new byte[8192];
						int length = zin.read(buffers);
						while (length > 0) {
							fout.write(buffers, 0, length);
							length = zin.read(buffers);
						}
						zin.closeEntry();
						fout.close();
					} catch(Exception e) {
					    LogUtil.e(TAG, "write file failure, tmpFileName = " + tmpFileName, e);
					}
				}
			}
			zin.close();
		} catch (Exception e) {
			LogUtil.e(TAG, "unzip failure", e);
		}
	}
}
