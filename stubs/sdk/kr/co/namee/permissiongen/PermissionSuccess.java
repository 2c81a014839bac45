// Stand-in for kr.co.namee.permissiongen.PermissionSuccess (the PermissionGen library), written
// from the app's calls: marks the method PermissionGen calls when every permission of a request
// code is granted.
package kr.co.namee.permissiongen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionSuccess {
	int requestCode();
}
