/*
 * Parses a questionnaire made of err_yn, err_msg and a list of questions. Each question has an id,
 * text and a list of answers, and each answer carries its own id and text.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionnaireResponse  extends BaseResponse{

    public class Question {
        public class Answer {

            @SerializedName("a_id")
            public String aId;

            @SerializedName("a_text")
            public String aText;
        }

        @SerializedName("q_id")
        public String qId;

        @SerializedName("q_text")
        public String qText;

        /**
         * Null rather than empty when a question has no answers key.
         */
        @SerializedName("answers")
        public List<Answer> answers;
    }

    @SerializedName("err_yn")
    public String errYn;


    @SerializedName("err_msg")
    public String errMsg;

    @SerializedName("questions")
    public List<Question> questions;
}
