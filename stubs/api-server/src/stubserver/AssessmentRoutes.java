// Part of the stand-in API server: the mental-health assessment (questions from the seed data,
// answers scored on save, history and recommendations from what was saved).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

final class AssessmentRoutes {
    private AssessmentRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.on("GET", "assessment/questions", req -> {
            if (req.user() == null) return Reply.unauthorized();
            JsonArray qs = new JsonArray();
            for (JsonObject q : st.all("assessmentQuestions")) {
                JsonObject copy = q.deepCopy();
                for (JsonElement a : copy.getAsJsonArray("answers")) a.getAsJsonObject().remove("score");
                qs.add(copy);
            }
            JsonObject data = new JsonObject();
            data.add("questions", qs);
            data.addProperty("total", qs.size());
            return Reply.ok("Success", data);
        });

        s.on("POST", "assessment/save", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            if (req.json == null || !req.json.isJsonObject() || !req.json.getAsJsonObject().has("answers"))
                return Reply.error(422, "answers are required");
            int score = 0;
            JsonArray details = new JsonArray();
            for (JsonElement e : req.json.getAsJsonObject().getAsJsonArray("answers")) {
                JsonObject a = e.getAsJsonObject();
                if (!a.has("questionId") || a.get("questionId").isJsonNull())
                    return Reply.error(422, "every question must be answered");
                JsonObject q = st.byId("assessmentQuestions", a.get("questionId").getAsInt());
                if (q == null) return Reply.error(422, "unknown question " + a.get("questionId"));
                JsonObject answer = null;
                if (a.has("questionAnswerId") && !a.get("questionAnswerId").isJsonNull()) {
                    for (JsonElement opt : q.getAsJsonArray("answers"))
                        if (opt.getAsJsonObject().get("id").getAsInt() == a.get("questionAnswerId").getAsInt())
                            answer = opt.getAsJsonObject();
                    if (answer == null) return Reply.error(422, "answer not in question " + q.get("id"));
                    if (answer.has("score")) score += answer.get("score").getAsInt();
                }
                JsonObject d = new JsonObject();
                d.addProperty("id", details.size() + 1);
                JsonObject qOut = new JsonObject();
                for (String k : new String[]{"id", "identifier", "category", "question"}) qOut.add(k, q.get(k));
                d.add("question", qOut);
                JsonObject aOut = new JsonObject();
                aOut.add("id", answer == null ? null : answer.get("id"));
                aOut.add("answer", answer == null ? a.get("questionAnswerText") : answer.get("answer"));
                d.add("answer", aOut);
                d.addProperty("answerText", a.has("questionAnswerText") && !a.get("questionAnswerText").isJsonNull()
                        ? a.get("questionAnswerText").getAsString() : "");
                details.add(d);
            }
            JsonObject verdict = null;
            for (JsonObject r : st.all("assessmentResults"))
                if (score >= r.get("minScore").getAsInt() && score <= r.get("maxScore").getAsInt()) verdict = r;
            if (verdict == null) return Reply.error(500, "no result band for score " + score);
            JsonObject session = new JsonObject();
            session.addProperty("userId", user.get("id").getAsInt());
            session.addProperty("totalScore", score);
            Instant now = Instant.now();
            session.addProperty("createdAt", now.toString());
            session.addProperty("createdAtTimestamp", now.toEpochMilli());
            session.add("assessmentResult", verdict.deepCopy());
            session.add("assessmentsSession", details);
            return Reply.ok("Success", st.insert("assessments", session));
        });

        s.on("GET", "assessment/history", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            return Reply.ok("Success", Store.array(mine(st, user)));
        });

        s.on("GET", "assessment/check", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            List<JsonObject> list = mine(st, user);
            // none yet: a data object without createdAt, as the app reads it
            return Reply.ok("Success", list.isEmpty() ? new JsonObject() : list.get(0));
        });

        s.on("GET", "assessment/history/detail", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            JsonObject a = owned(st, user, req.get("historyId"));
            if (a == null) return Reply.error(404, "Assessment not found");
            return Reply.ok("Success", a.get("assessmentsSession"));
        });

        s.on("POST", "assessment/session/save", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            String sessionId = req.get("sessionId");
            List<JsonObject> list = mine(st, user);
            if (sessionId == null) return Reply.error(422, "sessionId is required");
            if (list.isEmpty()) return Reply.ok("No assessment to attach", null); // the session opens all the same
            JsonObject link = new JsonObject();
            link.addProperty("sessionId", sessionId);
            link.addProperty("assessmentId", list.get(0).get("id").getAsInt());
            st.remove("assessmentSessionLinks", o -> o.get("sessionId").getAsString().equals(sessionId));
            return Reply.ok("Success", st.insert("assessmentSessionLinks", link));
        });

        s.on("GET", "assessment/history/by-session", req -> {
            if (req.user() == null) return Reply.unauthorized();
            String sessionId = req.get("sessionId", "");
            JsonObject link = st.find("assessmentSessionLinks", o -> o.get("sessionId").getAsString().equals(sessionId));
            if (link == null) return Reply.error(404, "No assessment for this session");
            return Reply.ok("Success", st.byId("assessments", link.get("assessmentId").getAsInt()));
        });

        s.on("GET", "assessment/package/recommendation", req -> {
            JsonObject user = req.user();
            if (user == null) return Reply.unauthorized();
            JsonObject a = owned(st, user, req.get("assessmentSummaryId"));
            if (a == null) return Reply.error(404, "Assessment not found");
            int resultId = a.getAsJsonObject("assessmentResult").get("id").getAsInt();
            JsonArray out = new JsonArray();
            for (JsonObject r : st.where("assessmentRecommendations", o -> o.get("resultId").getAsInt() == resultId)) {
                JsonObject pkg = PaymentRoutes.pkg(st, r.get("packageId").getAsString());
                if (pkg == null) continue;
                JsonObject item = r.deepCopy();
                item.addProperty("id", out.size() + 1);
                item.add("package", pkg);
                out.add(item);
            }
            return Reply.ok("Success", out);
        });
    }

    /** The user's assessments, newest first. */
    private static List<JsonObject> mine(Store st, JsonObject user) {
        List<JsonObject> list = new ArrayList<>(st.where("assessments",
                o -> o.get("userId").getAsInt() == user.get("id").getAsInt()));
        list.sort((x, y) -> Long.compare(y.get("createdAtTimestamp").getAsLong(), x.get("createdAtTimestamp").getAsLong()));
        return list;
    }

    private static JsonObject owned(Store st, JsonObject user, String id) {
        if (id == null || !id.matches("\\d+")) return null;
        JsonObject a = st.byId("assessments", Integer.parseInt(id));
        return a != null && a.get("userId").getAsInt() == user.get("id").getAsInt() ? a : null;
    }
}
