/*
 * Contract for supplying and reading the notice list; NoticeListAdapter implements it by
 * appending.
 */
package synorio.mindcafe.ui.view.story.notice.contract;

import synorio.mindcafe.volley.response.NoticesResponse;

import java.util.List;

public interface NoticeItemList {
	void setItems(List<NoticesResponse.Notice> items);

	List<NoticesResponse.Notice> getItems();
}
