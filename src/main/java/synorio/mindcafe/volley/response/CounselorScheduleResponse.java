/*
 * Gson model that reads only counselor_simple_schedules into a list of CounselorSchedule; the list
 * is null when that key is absent.
 */
package synorio.mindcafe.volley.response;

import synorio.mindcafe.volley.counseling.CounselorSchedule;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CounselorScheduleResponse extends BaseResponse {
	@SerializedName("counselor_simple_schedules")
	public List<CounselorSchedule> counselorSimpleSchedules;
}
