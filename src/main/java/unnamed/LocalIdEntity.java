/*
 * Carries one optional local identifier as an ingestion model, writing it to JSON under "localId"
 * and reading it back. Equality and hash code depend only on that identifier, so two entities
 * whose ids are both null are equal.
 */
package unnamed;

import com.microsoft.appcenter.ingestion.models.Model;
import com.microsoft.appcenter.ingestion.models.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LocalIdEntity implements Model {

    public String localId;

    @Override
    public void write(JSONStringer stringer) throws JSONException {
        JSONUtils.write(stringer, "localId", getLocalId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalIdEntity that = (LocalIdEntity) o;

        return localId != null ? localId.equals(that.localId) : that.localId == null;
    }

    @Override
    public void read(JSONObject json) {
        // optString with a null fallback leaves localId null when the key is absent.
        setLocalId(json.optString("localId", null));
    }

    @Override
    public int hashCode() {
        return localId != null ? localId.hashCode() : 0;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }
}
