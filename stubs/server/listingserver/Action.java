// Part of the replacement for the app's listing server: one handler per action name.
package listingserver;

public interface Action {
	String handle(Req r) throws Exception;
}
