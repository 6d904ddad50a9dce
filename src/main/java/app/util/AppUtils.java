/*
 * Independent static helpers with no shared state: a permission check that also consults app ops,
 * version-aware receiver registration, object descriptions, argument checks, stream copying with
 * progress callbacks, HTTP status classes and hint lookup for input connections.
 */
package app.util;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import androidx.core.content.PermissionChecker;

import widget.HintProvider;

import org.apache.commons.net.io.CopyStreamException;

import org.apache.commons.net.io.CopyStreamListener;
import org.apache.commons.net.io.Util;

public class AppUtils
{

	/**
	 * Returns PERMISSION_GRANTED, PERMISSION_DENIED or PERMISSION_DENIED_APP_OP: the runtime
	 * permission is checked first, then from Android M the matching app op is noted for this
	 * package.
	 */
	public static int checkAppPermission(Context context, String permission)
	{
		int myPid = Process.myPid();
		int myUid = Process.myUid();
		String packageName = context.getPackageName();
		
		int permissionResult = context.checkPermission(permission, myPid, myUid);
		if (permissionResult == PackageManager.PERMISSION_DENIED)
		{
			return PackageManager.PERMISSION_DENIED;
		}
		String op;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			op = AppOpsManager.permissionToOp(permission);
		}
		else
		{
			op = null;
		}
		// A permission with no app op, or any permission before Android M, is granted once the
		// runtime check passes.
		if (op == null)
		{
			return PackageManager.PERMISSION_GRANTED;
		}

		// Without a package name, the first package sharing this uid is used; a uid with no
		// packages is denied.
		if (packageName == null)
		{
			String[] packageNames = context.getPackageManager().getPackagesForUid(myUid);
			if (packageNames == null || packageNames.length <= 0)
			{
				return PackageManager.PERMISSION_DENIED;
			}
			packageName = packageNames[0];
		}

		int result;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{

			AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
			result = appOpsManager.noteProxyOpNoThrow(op, packageName);
		}
		else
		{
			result = AppOpsManager.MODE_IGNORED;
		}
		// Any mode other than MODE_ALLOWED counts as an app-op denial.
		if (result != AppOpsManager.MODE_ALLOWED)
		{
			return PermissionChecker.PERMISSION_DENIED_APP_OP;
		}
	
		return PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The driver's receivers take the broadcasts of other apps (the general service, the key
	 * mapper), so they are registered as exported; from Android 14 a receiver must say so.
	 */
	public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			return context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		}
		return context.registerReceiver(receiver, filter);
	}




	public static void appendObjectDescription(Object object, StringBuilder builder)
	{
		if (object == null)
		{
			builder.append("null");
			return;
		}

		String objectName = object.getClass().getSimpleName();
		// Anonymous classes have an empty simple name, so the binary name is cut after its last
		// dot; app.util.AppUtils$1 becomes AppUtils$1.
		if (objectName.length() <= 0)
		{
			objectName = object.getClass().getName();
			int last = objectName.lastIndexOf('.');
			if (last > 0)
			{
				objectName = objectName.substring(last + 1);
			}
		}
		builder.append(objectName);
		builder.append('{');
		builder.append(Integer.toHexString(System.identityHashCode(object)));
	}


	/**
	 * Zero passes; a negative value throws IllegalArgumentException with no message.
	 */
	public static int requireNonNegative(int value)
	{
		if (value < 0)
		{
			throw new IllegalArgumentException();
		}
		return value;
	}

	public static <T> T requireNonNull(T obj, Object message)
	{
		if (obj == null)
		{
			// String.valueOf turns a null message into the text null.
			throw new NullPointerException(String.valueOf(message));
		}
		return obj;
	}

	public static final long copyStream(InputStream source, OutputStream dest, int bufferSize, long streamSize, CopyStreamListener listener, boolean flush) throws CopyStreamException
	{
		int bytes;
		long total = 0;
		// A zero or negative bufferSize falls back to the commons-net default buffer size.
		byte[] buffer = new byte[bufferSize > 0 ? bufferSize : Util.DEFAULT_COPY_BUFFER_SIZE];
		try
		{   // Note read() returns -1 on EOF
			while ((bytes = source.read(buffer)) != -1)
			{
				// A read of zero bytes is not EOF, so a single-byte read forces progress and tells
				// end of stream apart from an empty read.
				if (bytes == 0)
				{
					if ((bytes = source.read()) < 0)
					{ // EOF => bytes == -1
						break;
					}
					dest.write(bytes);
					if (flush)
					{
						dest.flush();
					}
					total++;
					if (listener != null)
					{//listener 空 不再计算
						listener.bytesTransferred(total, 1, streamSize);
					}
					continue;
				}
				dest.write(buffer, 0, bytes);
				if (flush)
				{
					dest.flush();
				}
				total += bytes;
				if (listener != null)
				{
					// The listener gets the running total, this chunk's size and streamSize
					// unchanged; streamSize is used nowhere else.
					listener.bytesTransferred(total, bytes, streamSize);
				}
			}
		}
		catch (IOException e)
		{
			// The exception carries the byte count already written, so a caller can tell how far
			// the copy got; neither stream is closed here.
			throw new CopyStreamException("IOException caught while copying.", total, e);
		}
		return total;
	}



	/**
	 * True for 2xx codes: 204 passes, while 199 and 300 do not.
	 */
	public static boolean isSuccessful(int code){
		return code>=200 && code<300;
	}

	public static boolean isInformational(int code){
		return code>=100 && code<200;
	}

	/**
	 * Fills an unset hint from the nearest ancestor that is a HintProvider, walking up while
	 * parents are Views, and returns the connection unchanged; a null connection or an existing
	 * hint skips the search.
	 */
	public static InputConnection applyHintText(InputConnection baseInputConnection,
												EditorInfo outAttrs, View view)
	{
		if (baseInputConnection != null && outAttrs.hintText == null)
		{
			for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent())
			{
				if (parent instanceof HintProvider)
				{
					outAttrs.hintText = ((HintProvider) parent).getHint();
					break;
				}
			}
		}
		return baseInputConnection;
	}
}
