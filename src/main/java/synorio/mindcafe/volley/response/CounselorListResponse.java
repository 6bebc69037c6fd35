/*
 * Gson model that can carry either a counselors list or a single counselor, plus a set of
 * next_-prefixed values copied from the reply.
 */
package synorio.mindcafe.volley.response;

import synorio.mindcafe.volley.counseling.CounselorProfile;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CounselorListResponse extends BaseResponse {
	@SerializedName("counselors")
	public List<CounselorProfile> counselors;

	@SerializedName("counselor")
	public CounselorProfile counselor;

	@SerializedName("next_p")
	public String nextP;

	@SerializedName("next_rt")
	public Long nextRt;

	/**
	 * The ccca and lsut keys use the same types as their plain counterparts: Long for rt and lsut,
	 * and String for p.
	 */
	@SerializedName("next_ccca_lsut")
	public Long nextCccaLsut;

	@SerializedName("next_ccca_p")
	public String nextCccaP;

	@SerializedName("next_ccca_rt")
	public Long nextCccaRt;

	@SerializedName("next_lsut")
	public Long nextLsut;

	@SerializedName("next_sc")
	public Integer nextSc;

	@SerializedName("next_rp")
	public String nextRp;

	@SerializedName("next_rv")
	public String nextRv;
}
