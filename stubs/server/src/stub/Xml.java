// Part of the stand-in for the app's backend server (StubServer): builds an answer the app's pull parsers read,
// a <resp> root with code and desc first and every value in the first attribute of its element.
package stub;

final class Xml {

	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><resp>");

	Xml(String code, String desc) {
		leaf("code", code).leaf("desc", desc);
	}

	Xml leaf(String name, Object value) {
		sb.append('<').append(name).append(" value=\"").append(esc(value == null ? "" : value.toString())).append("\"/>");
		return this;
	}

	Xml open(String name) {
		sb.append('<').append(name).append('>');
		return this;
	}

	Xml close(String name) {
		sb.append("</").append(name).append('>');
		return this;
	}

	@Override
	public String toString() {
		return sb + "</resp>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
