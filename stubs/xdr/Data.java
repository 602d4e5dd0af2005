// Stand-in for outside code that can't be had: the maker's XDR library (xdr.Data, the messages
// of the schedule server). Written from the project's callers only.
package xdr;

/**
 * The schedule server's messages: the reply to IFT_SCHEDULE_GETALL and the notifications the
 * server sends to its observers.
 */
public class Data {

    /* one page of IFT_SCHEDULE_GETALL: how many were appended, how many the server holds */
    public static class IFT_SCHEDULE_GETALL_REPLY {
        public int return_count;
        public int total_count;

        public IFT_SCHEDULE_GETALL_REPLY(int return_count, int total_count) {
            this.return_count = return_count;
            this.total_count = total_count;
        }
    }

    /* the schedules changed (added, deleted, run) */
    public static class IFT_NOTIFY_SCHEDULE_REQUEST {
    }

    /* a new event at index; -1: the event list changed as a whole */
    public static class IFT_NOTIFY_EVENT_REQUEST {
        public long index;

        public IFT_NOTIFY_EVENT_REQUEST(long index) {
            this.index = index;
        }
    }

    /* the connection to the server was lost */
    public static class IFT_CONNECT_BROKEN_REQUEST {
    }
}
