/* Stand-in for the TuSDK video SDK (not served by any registry): the editor's default filter wrap (filters plus face effects); without the engine it is a plain FilterWrap. */
package org.lasque.tusdk.core.seles.tusdk.combo;

import org.lasque.tusdk.core.seles.tusdk.FilterWrap;

public class Face2DComboFilterWrap extends FilterWrap {
    public static Face2DComboFilterWrap creat() {
        return new Face2DComboFilterWrap();
    }
}
