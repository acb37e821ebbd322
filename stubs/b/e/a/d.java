// Stand-in for the barcode-scan integrator's result (an obfuscated library): the code that the scanner read.
package b.e.a;

public class d {

	private final String contents;

	d(String contents) {
		this.contents = contents;
	}

	/** getContents: the text of the code, or null when none was read. */
	public String a() {
		return contents;
	}
}
