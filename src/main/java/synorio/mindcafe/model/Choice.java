/*
 * Holds the display label of one selectable answer.
 */
package synorio.mindcafe.model;

/*
 * 선택지
 */
public class Choice {
    public Choice(String label, String advice) {
        this.label = label;
    }

    public String label;
}
