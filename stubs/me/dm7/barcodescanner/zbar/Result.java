// Stand-in for the ZBar scanner's Result (obfuscated names): what a scanned code holds.
package me.dm7.barcodescanner.zbar;

public class b_2 {

	private final String contents;

	b_2(String contents) {
		this.contents = contents;
	}

	/** getContents */
	public String a() {
		return contents;
	}
}
