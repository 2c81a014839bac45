// Stand-in for kr.co.namee.permissiongen.PermissionGen (the PermissionGen library), written from
// the app's calls: asks for the permissions not yet granted and calls the fragment's method marked
// @PermissionSuccess or @PermissionFail for the request code.
package kr.co.namee.permissiongen;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionGen {

	public static void needPermission(Fragment fragment, int requestCode, String[] permissions) {
		List<String> denied = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(fragment.getActivity(), permission)
					!= PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) {
			invoke(fragment, PermissionSuccess.class, requestCode);
		} else {
			fragment.requestPermissions(denied.toArray(new String[0]), requestCode);
		}
	}

	public static void onRequestPermissionsResult(Fragment fragment, int requestCode,
			String[] permissions, int[] grantResults) {
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		invoke(fragment, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
	}

	private static void invoke(Object target, Class<? extends Annotation> marker, int requestCode) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				Annotation a = method.getAnnotation(marker);
				if (a == null) {
					continue;
				}
				int code = a instanceof PermissionSuccess ? ((PermissionSuccess) a).requestCode()
						: ((PermissionFail) a).requestCode();
				if (code == requestCode) {
					try {
						method.setAccessible(true);
						method.invoke(target);
					} catch (InvocationTargetException e) {
						if (e.getCause() instanceof RuntimeException) {
							throw (RuntimeException) e.getCause();
						}
						throw new RuntimeException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
					return;
				}
			}
		}
	}
}
