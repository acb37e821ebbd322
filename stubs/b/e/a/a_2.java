// Stand-in for the request manager's callback (an obfuscated library): a(response, info) gets the reply body, and on failure the error as info.
package b.e.a;

public abstract class a_2 {

	/** The body of the reply ("" when there is none); info is null on success and the error otherwise. */
	public abstract void a(String response, Object info);
}
