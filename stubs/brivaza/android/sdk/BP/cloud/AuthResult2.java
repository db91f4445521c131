// Stand-in for the SDK maker's authorization result (title, message and the rights asked for).
package brivaza.android.sdk.BP.cloud;

import java.util.ArrayList;

public class AuthResult2 {
    private String title;
    private String message;
    private ArrayList items = new ArrayList();

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList getItems() {
        return items;
    }
}
