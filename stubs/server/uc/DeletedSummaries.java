package uc;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the UC server's deletion of a conference's minutes (/uniform/rs/conference/summary/delete):
 * an attendee deletes a document or recording (type 0) from the minutes she is given; the others keep it.
 */
public class DeletedSummaries implements Part {
    private Conferences conferences;
    /** user -> summary ids deleted from the minutes given to that user */
    private final Map<Integer, Set<Long>> deleted = new LinkedHashMap<>();

    static DeletedSummaries get() {
        for (Part part : UcServer.PARTS) {
            if (part instanceof DeletedSummaries) {
                return (DeletedSummaries) part;
            }
        }
        throw new IllegalStateException("DeletedSummaries is not in UcServer.PARTS");
    }

    @Override
    public void register(UcServer server) {
        for (Part part : UcServer.PARTS) {
            if (part instanceof Conferences) {
                conferences = (Conferences) part;
            }
        }
        deleted.clear();
        Routes.add(server, Conferences.CONF + "/summary/delete", (me, a) -> {
            Conferences.Conf c = conferences.own(me, a.num("eventId", 0), false);
            long id = a.num("summaryId", 0);
            if (!conferences.summaries.containsKey(id) || conferences.summaries.get(id).getLong("eventId") != c.eventId || deleted(me, id)) {
                throw new Asked.Refused(4002, "no such summary");
            }
            deleted.computeIfAbsent(me, k -> new HashSet<>()).add(id);
            return null;
        });
    }

    /** The user deleted the summary from her minutes. */
    boolean deleted(int userId, long summaryId) {
        return deleted.getOrDefault(userId, new HashSet<>()).contains(summaryId);
    }
}
