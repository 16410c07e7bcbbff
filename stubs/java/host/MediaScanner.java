// Stand-in for the phone's media provider (authority media), which Robolectric lacks: the pictures on the phone for
// the album, and the content Uri it names for a scanned file, as far as the camera and the album need it.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaScanner extends ContentProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	/** The pictures on the phone. */
	public static final List<File> photos = new ArrayList<>();

	@Override
	public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
		MatrixCursor c = new MatrixCursor(new String[] { "_data", "_id" });
		for (int i = 0; i < photos.size(); i++) {
			c.addRow(new Object[] { photos.get(i).getPath(), i + 1 });
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues v) {
		return null;
	}

	@Override
	public int delete(Uri uri, String s, String[] a) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues v, String s, String[] a) {
		return 0;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + arg.hashCode()));
		return out;
	}
}
