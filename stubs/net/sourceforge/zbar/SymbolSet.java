package net.sourceforge.zbar;

import java.util.ArrayList;

// Stand-in for ZBar's result set: the symbols found in the last scanned image.
public class SymbolSet extends ArrayList<Symbol> {
}
