/*
 * Groups a titled question with its description, which defaults to empty, and its list of choices.
 */
package synorio.mindcafe.model;

import java.util.ArrayList;

public class ItemGroup {
    // 아이템 하나
    public String description = "";
    public String title;
    public String subtitle;

    // 아이템 멤버(선택지)
    public ArrayList<Choice> items = new ArrayList<>();
}
