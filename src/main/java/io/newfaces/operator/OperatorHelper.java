/*
 * Builds the automatic operator's side of a chat: it picks canned replies and stores text as
 * incoming messages through the message content provider. Replies come from a JSON array kept in
 * preferences and filtered by type: welcome replies are type 0, the no-keyword reply is type 1,
 * tips are type 3 and jokes are type 4. Types 0 and 1 fall back to a string resource when nothing
 * is stored, and tips and jokes fall back to the no-keyword reply. For tips and jokes, a second
 * preference list records the object ids already shown, so pickAnswer cycles through every reply
 * of a type before repeating one. sendOperatorMessage turns any text into a stored operator
 * message through insertMessage.
 */
package io.newfaces.operator;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.parse.ParseUser;

import io.newfaces.R;
import io.newfaces.database.MyMessageContentProvider;
import io.newfaces.model.Answer;
import io.newfaces.model.Message;
import io.newfaces.util.AppLog;
import io.newfaces.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatorHelper {

	private static final String tag = OperatorHelper.class.getSimpleName();

	/**
	 * Requires a logged-in Parse user. The operator is modelled per user by appending the user's
	 * object id to fixed conversation and sender prefixes, so each user gets exactly one operator
	 * conversation id.
	 */
	public static void sendOperatorMessage(Context context, String message) {
		
		// Save the operator message
		String currentUserId = ParseUser.getCurrentUser().getObjectId();
		Message operatorMessage = new Message();
		operatorMessage.setConversationId("conversationIdOperator"
				+ currentUserId);
		operatorMessage.setRecipientId(ParseUser.getCurrentUser()
				.getObjectId());
		operatorMessage.setSenderId("partnerIdOperator"
				+ currentUserId);
		operatorMessage.setSenderName(context
				.getString(R.string.operator_name));
		operatorMessage.setText(message);
		operatorMessage.setContentType(1);
		operatorMessage
				.setStatus(2);
		operatorMessage.setDistanceInMeters(0);

		Date now = new Date();
		// The sent time is shifted by the stored client/server clock difference so it lines up
		// with server time. For example, a local 1,000,000 ms and a stored difference of -2,000
		// give 998,000; with nothing stored the offset is 0.
		long correctedDate = now.getTime()
				+ PreferenceHelper
						.getLong("keyPrefTimeDifferenceBetweenClientAndServerMs",
								0L,
								context);
		operatorMessage.setSentAt(new Date(correctedDate));

		insertMessage(context, operatorMessage);
	}

	/**
	 * Maps a message onto the provider's columns and returns the URI of the new row from the
	 * content resolver. messageId is stored as an empty string, and getSentAt() must not be null
	 * because its millisecond value is written to time.
	 */
	public static Uri insertMessage(Context context, Message message) {

		ContentValues cv = new ContentValues();
		cv.put("conversationId",
				message.getConversationId());
		cv.put("messageId",
				"");
		cv.put("message", message.getText());
		cv.put("senderId", message.getSenderId());
		cv.put("recipientId",
				message.getRecipientId());
		cv.put("time", message.getSentAt()
				.getTime());
		cv.put("contentType",
				message.getContentType());
		cv.put("status", message.getStatus());
		cv.put("sysMsgType",
				message.getSysMsgType());

		return context.getContentResolver().insert(
				MyMessageContentProvider.contentUri, cv);
	}

	/**
	 * Starts from the resource fallback for order 0 (new conversation) or order 1 (returning
	 * conversation). It then returns the first stored type-0 answer whose order matches, if there
	 * is one; answers with any other order are ignored.
	 */
	public static Answer getWelcomeAnswer(Context context, boolean isNewConversation) {

		Answer answer = new Answer(0, 0, context.getString(R.string.fallback_operator_welcome_message_0));

		if (!isNewConversation) {
			answer = new Answer(0, 1, context.getString(R.string.fallback_operator_welcome_message_1));
		}

		List<Answer> answers = loadAnswersOfType(context, 0);
		if (answers != null && answers.size() > 0) {
			for (int i = 0; i < answers.size(); i++) {
				if (isNewConversation) {
					if (answers.get(i).getOrder() == 0) {
						return answers.get(i);
					}
				} else {
					if (answers.get(i).getOrder() == 1) {
						return answers.get(i);
					}
				}
			}
		}

		return answer;
	}

	/**
	 * Returns the first stored type-1 answer, or the resource fallback when none is stored; no
	 * given-ids tracking applies here.
	 */
	private static Answer getNoKeywordAnswer(Context context) {
		Answer answer = new Answer(1, 0, context.getString(R.string.fallback_operator_no_keyword_message));
		List<Answer> answers = loadAnswersOfType(context, 1);
		if (answers != null && answers.size() > 0) {
			answer = answers.get(0);
		}

		return answer;
	}

	/**
	 * Keywords match as plain substrings of the lowercased text, and tip is checked first: "Any
	 * tips or jokes?" gives type 3, and "multiple" also gives 3 because it contains tip. A null
	 * message throws here.
	 */
	public static Answer getAnswerForText(Context context, String message) {

		String msg = message.toLowerCase();
		// 1: no keyword, 3: tip, 4: joke
		int answerType = 1;

		if (msg.contains("tip")) {
			answerType = 3;
		} else if (msg.contains("joke")) {
			answerType = 4;
		}

		AppLog.log(tag, "Answer type: " + answerType);
		Answer answer;

		switch (answerType) {
		case 1:
			answer = getNoKeywordAnswer(context);
			break;
		case 3:
			answer = pickAnswer(context, 3);
			break;
		case 4:
			answer = pickAnswer(context, 4);
			break;
		default:
			answer = getNoKeywordAnswer(context);
			break;
		}

		return answer;
	}

	private static Answer pickAnswer(Context context, int answerType) {
		// Starting from the no-keyword reply means an empty list of this type still yields an
		// answer: both searches return -1 and nothing is marked.
		Answer answer = getNoKeywordAnswer(context);
		ArrayList<Answer> answers = loadAnswersOfType(context, answerType);
		int index = indexOfUnseenAnswer(context, answers);

		if (index == -1) {
			// every answer of this type was given already: forget them and pick again
			forgetAnswers(context, answers);
			// Only ids of this type were removed, so the history of the other type survives; this
			// search finds index 0 unless the list is empty.
			int newIndex = indexOfUnseenAnswer(context, answers);
			if (newIndex >= 0) {
				answer = answers.get(newIndex);
				markAnswerGiven(context, answer.getObjectId());
			}
		} else {
			answer = answers.get(index);
			// Recording the id makes later calls skip this answer until every answer of its type
			// has been shown.
			markAnswerGiven(context, answer.getObjectId());
		}

		return answer;
	}

	/**
	 * Returns the first answer, in stored order, whose object id is not in the given-ids list, or
	 * -1 when all of them are given or the list is empty.
	 */
	private static int indexOfUnseenAnswer(Context context, ArrayList<Answer> answers) {

		ArrayList<String> givenIds = loadGivenIds(context);

		for (int i = 0; i < answers.size(); i++) {
			if (!givenIds.contains(answers.get(i).getObjectId())) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Each stored entry needs type, order, en and objectId. On a malformed entry the exception is
	 * only printed: answers parsed before it are still returned and later ones are dropped.
	 * Unparsable storage gives an empty list.
	 */
	private static ArrayList<Answer> loadAnswers(Context context) {

		ArrayList<Answer> answers = new ArrayList<Answer>();

		try {
			JSONArray answersJSON = new JSONArray(PreferenceHelper.getString("keyPrefAnswersOperator", "[]", context));

			for (int i = 0; i < answersJSON.length(); i++) {
				JSONObject answerJSON = answersJSON.getJSONObject(i);

				Answer answer = new Answer(answerJSON.getInt("type"), answerJSON.getInt("order"),
						answerJSON.getString("en"));
				answer.setObjectId(answerJSON.getString("objectId"));
				answers.add(answer);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return answers;
	}

	/**
	 * Re-parses the whole stored array on every call and keeps stored order within the type.
	 */
	private static ArrayList<Answer> loadAnswersOfType(Context context, int type) {
		ArrayList<Answer> allAnswers = loadAnswers(context);
		ArrayList<Answer> answersOfType = new ArrayList<Answer>();

		for (int i = 0; i < allAnswers.size(); i++) {
			if (allAnswers.get(i).getType() == type) {
				answersOfType.add(allAnswers.get(i));
			}
		}

		return answersOfType;
	}

	/**
	 * On a parse error, the ids read so far are returned, or an empty list.
	 */
	private static ArrayList<String> loadGivenIds(Context context) {
		ArrayList<String> givenIds = new ArrayList<String>();

		try {
			JSONArray ids = new JSONArray(PreferenceHelper.getString("keyPrefObjectIdsAnswersAlreadyGiven", "[]", context));
			for (int i = 0; i < ids.length(); i++) {
				givenIds.add(ids.optString(i, ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return givenIds;
	}

	/**
	 * A read-modify-write of the stored array. pickAnswer passes only ids it has just found
	 * unseen, so it adds no duplicates.
	 */
	private static void markAnswerGiven(Context context, String objectId) {
		try {
			JSONArray ids = new JSONArray(PreferenceHelper.getString("keyPrefObjectIdsAnswersAlreadyGiven", "[]", context));
			ids.put(objectId);
			PreferenceHelper.putString("keyPrefObjectIdsAnswersAlreadyGiven", ids.toString(), context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes from the stored given-ids only the ids of the passed answers and keeps all others.
	 * If parsing fails, the stored value is left unchanged.
	 */
	private static void forgetAnswers(Context context, ArrayList<Answer> answers) {
		ArrayList<String> objectIds = new ArrayList<String>();
		for (int i = 0; i < answers.size(); i++) {
			objectIds.add(answers.get(i).getObjectId());
		}

		try {
			JSONArray ids = new JSONArray(PreferenceHelper.getString("keyPrefObjectIdsAnswersAlreadyGiven", "[]", context));
			JSONArray newIds = new JSONArray();

			for (int i = 0; i < ids.length(); i++) {
				if (!objectIds.contains(ids.get(i))) {
					newIds.put(ids.get(i));
				}
			}

			PreferenceHelper.putString("keyPrefObjectIdsAnswersAlreadyGiven", newIds.toString(), context);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
