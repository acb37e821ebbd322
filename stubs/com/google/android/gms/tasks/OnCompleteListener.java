// Stand-in for Google Play services' OnCompleteListener (obfuscated name): a(task) runs when the task is done.
package b.c.a.b.g;

public interface c<T> {

	void a(h<T> task);
}
