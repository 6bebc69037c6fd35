package synorio.mindcafe.model;

/**
 * One question of day six or seven, with the answer typed for it. Its fields are saved as one row
 * of the local question_data table.
 */
public class DiagnosisQuestion {
    public int index;

    public String questionId;

    public String questionText;

    public String answerText;

    public String answerHint;

    public String type;

    public String title;

    public String content;

    public String id;
}
