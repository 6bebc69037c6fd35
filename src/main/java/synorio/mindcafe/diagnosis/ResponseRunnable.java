/*
 * Runs on the UI thread with a questionnaire response. If the server reports an error, it shows
 * the message and hides the loading overlay. Otherwise it rebuilds the shared DisplayCache.entries
 * list from the response's questions, opens SelfDiagnosisContentActivity and closes the calling
 * activity. setResponse must come before run, and run does nothing while the response is null.
 */
package synorio.mindcafe.diagnosis;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import synorio.mindcafe.cache.DisplayCache;
import synorio.mindcafe.model.Choice;
import synorio.mindcafe.model.ItemGroup;
import synorio.mindcafe.volley.response.QuestionnaireResponse;

class ResponseRunnable implements Runnable {
	QuestionnaireResponse response;
	final SelfDiagnosisActivity activity;

	ResponseRunnable(SelfDiagnosisActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns this so that construction and the response can be chained straight into
	 * runOnUiThread.
	 */
	final Runnable setResponse(QuestionnaireResponse response) {
		this.response = response;
		return this;
	}

	@Override
	public void run() {
		if(response != null) {
			// An errYn of "y", in any case, is a server-reported error. The message is shown, the
			// loading overlay is removed and this activity stays open.
			if(response.errYn != null && response.errYn.equalsIgnoreCase("y")) {
				Toast.makeText(activity, response.errMsg, Toast.LENGTH_SHORT).show();
				activity.loadingLayout.setVisibility(View.GONE);
			}
			else {
				// The shared list is cleared first so that no entries from an earlier
				// questionnaire remain in the list the content screen pages through.
				DisplayCache.entries.clear();

				for(QuestionnaireResponse.Question aQuestion : response.questions) {
					ItemGroup instance = new ItemGroup();
					// The content screen uses title as the question key when saving and
					// submitting, and subtitle as the displayed text.
					instance.title = aQuestion.qId;
					instance.subtitle = aQuestion.qText;

					for(QuestionnaireResponse.Question.Answer aAnswer : aQuestion.answers) {
						// Answers keep the server's order; the content screen treats item 0 as yes
						// and item 1 as no.
						instance.items.add(new Choice(aAnswer.aId, aAnswer.aText));
					}

					DisplayCache.entries.add(instance);
				}

				activity.startActivity(new Intent(activity,
						SelfDiagnosisContentActivity.class));
				activity.finish();
			}
		}
	}
}
