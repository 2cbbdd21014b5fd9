/*
 * Fetches one level of the category catalogue below a given category id and builds CatalogNode
 * trees two levels deep. parseData reads a JSON array of top-level nodes, each with an optional
 * "childlist" of leaf nodes, and sums the counts of the top level into totalNum and totalDone.
 * doRequest supplies a table that maps response codes to one of two values.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.util.net.ResultCallback;

public class CategoryTask extends JsonApiRequest {
    public List<CatalogNode> categories;
    public int totalNum;
    public int totalDone;
    /**
     * Sent as "icid"; fixed at construction.
     */
    private int categoryId;
    private String cateType;

    public CategoryTask(ResultCallback cb, short taskId, int categoryId) {
        super(cb, taskId);
        this.categoryId = categoryId;
        url = ApiModules.TIKU_MODULE;
    }

    /**
     * Returns null for a missing object, which callers use to skip entries. The node id comes from
     * "icid", the parent id from "id", and the level from "already_rate".
     */
    private CatalogNode parseCategory(JSONObject parent) {
        if (null == parent) return null;
        CatalogNode node = new CatalogNode();
        node.setId(parent.optInt("icid"));
        node.setParentId(parent.optInt("id"));
        node.setTotal(parent.optInt("num"));
        node.setName(parent.optString("title"));
        node.setLevel(parent.optInt("already_rate"));
        // Every node gets the same cateType as its path.
        node.setPath(cateType);
        node.setVideo(CatalogNode.VideoResource.fromJson(parent.optJSONObject("video")));
        return node;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("icid", categoryId + "");
        params.put("type", cateType);
        params.put("empty_find_first", "y");
        params.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
        params.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());
        ApiModules.putSignedParams(params, "getAnotherCate");
        return params;
    }

    @Override
    protected void parseData(String rawData) throws JSONException {
        JSONArray array = new JSONArray(rawData);
        int L = array.length();
        if (0 < L) {
            categories = new ArrayList<>();
            CatalogNode node;
            JSONObject obj;
            JSONArray child;
            CatalogNode item;
            for (int i = 0; i < L; i++) {
                obj = array.getJSONObject(i);
                node = parseCategory(obj);
                if (null != node) {
                    // Only top-level nodes are summed. For example, tops with num 10 and 5 and
                    // already_rate 3 and 1 give totalNum 15 and totalDone 4. The fields start at 0
                    // and are not reset here.
                    totalNum += node.getTotal();
                    totalDone += node.getLevel();
                    child = obj.optJSONArray("childlist");
                    if (null != child) {
                        int K = child.length();
                        for (int j = 0; j < K; j++) {
                            // optJSONObject gives null for a non-object child, and parseCategory
                            // turns that into a skipped entry.
                            item = parseCategory(child.optJSONObject(j));
                            if (null != item) {
                                item.setLeaf(true);
                                node.addChild(item);
                            }
                        }
                    }
                    node.setLeaf(false);
                    categories.add(node);
                }
            }
        }
    }

    @Override
    protected SparseIntArray doRequest() {
        // Codes 100, 101, 200, 2100, 2200, 2300 and 3500 map to 0; codes 104, 105 and 999 map to
        // 8192.
        SparseIntArray params = new SparseIntArray();
        int noNetworkCode = 0;
        params.put(100, noNetworkCode);
        params.put(101, noNetworkCode);
        params.put(200, noNetworkCode);

        params.put(2100, noNetworkCode);
        params.put(2200, noNetworkCode);
        params.put(2300, noNetworkCode);
        params.put(3500, noNetworkCode);
        int noCacheCode = 8192;
        params.put(104, noCacheCode);
        params.put(105, noCacheCode);
        params.put(999, noCacheCode);
        return params;
    }
}
