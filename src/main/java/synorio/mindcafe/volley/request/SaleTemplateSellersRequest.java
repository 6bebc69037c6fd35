/*
 * Builds a GET request for the sale-template sellers list, with its filters carried in the URL
 * query instead of a body. A caller fills a Params object, and create turns its non-null fields
 * into a map with toMap. It hands that map to ApiRequest.toQueryString and appends the result to
 * the path from buildUrl before constructing the request with no chained request. The constructor
 * is protected, so code outside the package and its subclasses goes through create, and the reply
 * is parsed as a SaleTemplatesResponse.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.SaleTemplatesResponse;

import java.util.HashMap;
import java.util.Map;

public class SaleTemplateSellersRequest extends
        GetRequest<SaleTemplatesResponse> {

    /**
     * Every field starts null, and in this class only sellers has a setter.
     */
    static public class Params extends ApiRequest.BaseParams {
        private Boolean vc, tlc, tc, ic, pkg;
        private String stvl, stvu;
        private Integer rt;
        private Integer lsut;
        private Integer s;
        private String num, order, page;
        private String sellers;
        private String desc;
        private String stids;
        private String stcodes;

        public Params() {
            super();
        }

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> rv = new HashMap<String, Object>();
            if (null != getSellers()) {
                rv.put("sellers", getSellers());
            }
            if (null != getStids()) {
                rv.put("stids", getStids());
            }
            if (null != getStcodes()) {
                rv.put("stcodes", getStcodes());
            }
            if (null != getStvl()) {
                rv.put("stvl", getStvl());
            }
            if (null != getStvu()) {
                rv.put("stvu", getStvu());
            }
            if (null != getPkg()) {
                rv.put("pkg", getPkg());
            }
            if (null != getVc()) {
                rv.put("vc", getVc());
            }
            if (null != getIc()) {
                rv.put("ic", getIc());
            }
            if (null != getTlc()) {
                rv.put("tlc", getTlc());
            }
            if (null != getTc()) {
                rv.put("tc", getTc());
            }
            if (null != getRt()) {
                rv.put("rt", getRt());
            }
            if (null != getLsut()) {
                rv.put("lsut", getLsut());
            }
            if (null != getS()) {
                rv.put("s", getS());
            }
            if (null != getNum()) {
                rv.put("n", getNum());
            }
            if (null != getOrder()) {
                rv.put("o", getOrder());
            }
            if (null != getDesc()) {
                rv.put("d", getDesc());
            }
            if (null != getPage()) {
                rv.put("p", getPage());
            }
            return rv;
        }

        public String getDesc() {
            return desc;
        }

        public Boolean getIc() {
            return ic;
        }

        public Integer getLsut() {
            return lsut;
        }

        public String getNum() {
            return num;
        }

        public String getOrder() {
            return order;
        }

        public String getPage() {
            return page;
        }

        public Boolean getPkg() {
            return pkg;
        }

        public Integer getRt() {
            return rt;
        }

        public Integer getS() {
            return s;
        }

        public String getSellers() {
            return sellers;
        }

        public String getStcodes() {
            return stcodes;
        }

        public String getStids() {
            return stids;
        }

        public String getStvl() {
            return stvl;
        }

        public String getStvu() {
            return stvu;
        }

        public Boolean getTc() {
            return tc;
        }

        public Boolean getTlc() {
            return tlc;
        }

        public Boolean getVc() {
            return vc;
        }

        public void setSellers(String sellers) {
            this.sellers = sellers;
        }
    }

    /**
     * Returns only the path, with no query; AppConfig.getApiUrl is read on each call.
     */
    public static String buildUrl() {
        return AppConfig.getApiUrl() + "/api/sale-template-sellers";
    }

    public static SaleTemplateSellersRequest create(Context context,
            Params params, Response.Listener<SaleTemplatesResponse> listener,
            Response.ErrorListener errorListener) {
        // A null params argument is treated like an empty Params, so the URL becomes the bare
        // endpoint plus whatever toQueryString returns for an empty map.
        if (null == params) {
            params = new Params();
        }
        String strParams = ApiRequest.toQueryString(params.toMap());

        // The query text is concatenated directly onto the path; no separator is added here
        // between them.
        return new SaleTemplateSellersRequest(context, buildUrl() + strParams,
                listener, errorListener, null);
    }

    protected SaleTemplateSellersRequest(Context context, String url,
            Response.Listener<SaleTemplatesResponse> listener, Response.ErrorListener errorListener,
            ApiRequest<?> chainedRequest) {
        super(context, url, listener, errorListener, chainedRequest);
    }

    @Override
    protected Class<SaleTemplatesResponse> getResponseClass() {
        return SaleTemplatesResponse.class;
    }
}
