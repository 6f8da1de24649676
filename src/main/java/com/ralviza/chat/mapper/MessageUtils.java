/*
 * Maps chat message data to what the UI shows: delivery-state icons, list positions and
 * emoji-sized spannable text. It also wraps file and location payloads as a ":RalviZa:Type="
 * marker followed by Gson JSON, and reads them back. getMessageType identifies a body by its
 * marker, after which parseFile or parseLocation strip the marker and deserialize the rest. One
 * lazily built Gson instance is shared by all these calls.
 */
package com.ralviza.chat.mapper;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ralviza.chat.R;
import com.ralviza.chat.android.AndroidUtilities;
import com.ralviza.chat.android.Emoji;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.entity.message.ContentLocation;
import com.google.gson.Gson;

import java.util.List;

public class MessageUtils
{
    public static int getMessageIcon(String state, boolean incomming)
    {
        // Incoming messages never get a state icon, and outgoing ones with an unrecognized state
        // also fall through to the transparent drawable.
        if (!incomming)
        {
            if(state.equals("P"))
            {
                return R.drawable.ic_message_pending;
            }
            else if(state.equals("D"))
            {
                return R.drawable.ic_message_delivered;
            }else if(state.equals("R"))
            {
                return R.drawable.ic_message_read;
            }
            else if(state.equals("S"))
            {
                return R.drawable.ic_message_send;
            }else if(state.equals("PGR"))
            {
                return R.drawable.ic_message_pending;
            }else if(state.equals("FFAIL"))
            {
                return R.drawable.ic_message_pending;
            }else if(state.equals("FSUC"))
            {
                return R.drawable.ic_message_pending;
            }
        }
        return R.drawable.transparent;
    }
    public static int indexOfMessage(List<ChatMessage> list, String msgtag)
    {
        int index = -1;
        // A linear scan that returns the first position whose message id equals msgtag, or -1 when
        // none match; each message id must be non-null.
        for(int i = 0; i < list.size(); i++)
        {
            ChatMessage m = list.get(i);
            if(m.getMsg_id().equals(msgtag))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    public static Spannable createSpannable(String text, Paint.FontMetricsInt fontMetricsInt)
    {

        Spannable spannableString = new SpannableString(text);

        // Any ImageSpans present are stripped before Emoji.setImageSpanSize is called with a 20 dp
        // size converted by AndroidUtilities.dp.
        ImageSpan [] spans =  spannableString.getSpans(0, spannableString.length(), ImageSpan.class);

        for(ImageSpan span : spans)
        {
            spannableString.removeSpan(span);
        }

        Emoji.setImageSpanSize(spannableString,fontMetricsInt, AndroidUtilities.dp(20.0F));
        return spannableString;
    }
    public static Gson gson;
    public static Gson getGson()
    {
        // Created on first use and then reused by every tag and parse method.
        if(gson == null)
        {
            gson = new Gson();
        }
        return gson;
    }
    public static String toFileTag(ContentFile file)
    {
        return ":RalviZa:Type=File" + getGson().toJson(file);
    }

    public static String toLocationTag(ContentLocation location)
    {
        return ":RalviZa:Type=Location" + getGson().toJson(location);
    }
    /**
     * Markers are tested by prefix, and data carrying none of them is plain text "T"; data must be
     * non-null.
     */
    public static String getMessageType(String data)
    {
        if(data.startsWith(":RalviZa:Type=Lay"))
        {
            return "LAY";
        }
        else if(data.startsWith(":RalviZa:Type=File"))
        {
            return "F";
        }
        else if(data.startsWith(":RalviZa:Type=Picture"))
        {
            return "P";
        }else if(data.startsWith(":RalviZa:Type=Location"))
        {
            return "L";
        }else if(data.startsWith(":RalviZa:Type=Info"))
        {
            return "I";
        }
        else if(data.startsWith(":RalviZa:Type=Audio"))
        {
            return "A";
        }
        else if(data.startsWith(":RalviZa:Type=Video"))
        {
            return "V";
        }

        return "T";
    }
    public static ContentFile parseFile(String data)
    {
        // Removing the marker leaves only the JSON written by toFileTag.
        data = data.replaceAll(":RalviZa:Type=File", "");
        return getGson().fromJson(data, ContentFile.class);
    }

    /**
     * Only the lay marker, with no JSON payload after it.
     */
    public static String getLayTag()
    {
        return ":RalviZa:Type=Lay";
    }

    public static ContentLocation parseLocation(String data)
    {
        data = data.replaceAll(":RalviZa:Type=Location", "");
        return getGson().fromJson(data, ContentLocation.class);
    }
}
