// Stand-in for ZBar's result set: the symbols found in the last scanned image.
package net.sourceforge.zbar;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
}
