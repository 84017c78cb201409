/*
 * Parses one level of BER-TLV records from bytes and keeps every record, duplicates included, in
 * their original order. Callers can look a record up by tag and occurrence number, or by a
 * slash-separated path of hex tags, and can render the whole tree as indented text. Parsing
 * validates the full byte sequence, nested records included, before reading anything. Failed
 * lookups return an empty BerTlv rather than null, so path steps chain without null checks, and
 * format recurses into constructed records by building a new list from their value.
 */
package data.codec;

import app.util.AppException;
import app.util.HexBytes;
import app.util.MutableInt;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Список BER-TLV-записей одного уровня.
 * Записи с одинаковыми тэгами сохраняются все, в исходном порядке.
 */
public class BerTlvList
{
    public final ArrayList<BerTlv> nodes;
    
    public BerTlvList(final HexBytes data)
    {
        this.nodes = new ArrayList<BerTlv>();
        parse(data);
    }
    
    /** Получить первый дочерний элемент  */
    public BerTlv getChild(int tag)
    { return getChild(tag, 1); }
    
    /**
     * The occurrence number counts from 1, and k counts only records with a matching tag, so
     * from=2 returns the second record carrying that tag; from of zero or less never matches and
     * yields an empty record.
     */
    public BerTlv getChild(int tag, int from)
    { 
        for (int i = 0, k =0; i < nodes.size(); i++)
            if (nodes.get(i).tag == tag && ++k == from)
                return nodes.get(i);
        return new BerTlv();
    }
    
    /** Получить элемент по пути из шестнадцатеричных тэгов через '/' */
    public BerTlv getChildByPath(String path)
    { 
        // Whitespace is stripped so a path like "6F / A5" resolves the same as "6F/A5".
        path = path.replaceAll("\\s", ""); 
        
        String[] xpath = path.split("/");
        if (xpath.length == 0)
            return new BerTlv();
        
        // Первый элемент пути ищется в этом списке
        BerTlv node = getChild(
        	HexBytes.fromHex(xpath[0]).toInt(), 1);

        // Остальные - внутри найденных узлов
        for (int n = 1; n < xpath.length; n++)
            node = node.getChild(HexBytes
            	.fromHex(xpath[n]).toInt(), 1);
        // When a step misses, the empty record it returns is not constructed, so every later
        // getChild also returns an empty record and the whole path ends empty.
        return node;
    }
    /**
     * Парсинг двоичной записи, которая содержит BER-TLV-данные 
     * @param data BER-TLV-данные. 
     * @return <tt>this</tt>. 
     * @throws AppException если данные не являются корректными
     * BER-TLV-записями.
     */
    public BerTlvList parse(final HexBytes data)
    {
        // Validation runs before nodes.clear(), so invalid data throws while the list still holds
        // its previous records.
        AppException.check(BerTlv.validateNested(data)
        	, "Ошибка парсинга BER-TLV-записи");
        nodes.clear();
        MutableInt nodeLength = new MutableInt(0);
        BerTlv parsedNode = new BerTlv();
        while (nodeLength.value < data.length()
        	&& BerTlv.parseTlv(data, nodeLength, parsedNode))
        {
            // parsedNode is reused and overwritten on each pass, so each record must be stored as
            // a copy.
            nodes.add(parsedNode.clone());
        }
        return this;
    }
    
    public String format(int indent, TagListener listener)
    {
        char[] spaces = new char[indent];
        Arrays.fill(spaces, ' ');
        
        StringBuilder curNode; 
        StringBuilder result = new StringBuilder(300);
        BerTlv node;
        String tag; 
        
        for (int i = 0; i < nodes.size(); i++)
        {
            node = nodes.get(i);
            result.append(spaces);
            //<tag>
            tag = Integer.toHexString(node.tag).toUpperCase();
            // The tag hex is padded to an even number of digits, e.g. 0x5 becomes "05" and 0x9F1A
            // stays "9F1A".
            result.append(tag.length() % 2 != 0 ? "0" + tag : tag);
            
            //[<bytes number>]
            if (!node.isConstructed() && node.value.length() > 8)
                result.append(" [" + node.value.length() + "]");
            
            // The listener hears each tag before that record's value or children are written.
            if (listener != null)
            {
                // слушатель узнаёт о каждом записанном тэге
                listener.onTag(node.tag);
            }
            
            result.append(":\n");
            if (!node.isConstructed())
            {
                //Value
                curNode = new StringBuilder(200);
                curNode.append(spaces).append("    ")
                    .append(node.value.toHexDump(1, 8, 16,0));
                // After each newline in the dump, the indent plus four spaces is inserted so
                // continuation lines line up with the first; the inserted text has no newlines, so
                // scanning over it is harmless.
                for (int k = 0; k < curNode.length(); k++)
                {
                    if (curNode.charAt(k) == '\n')
                    {
                        curNode.insert(++k, spaces);
                        curNode.insert(k, "    ");
                    }
                }
                result.append(curNode).append('\n');
            }
            else
            {
                //Объект в объекте
                result.append(new BerTlvList(node.value)
                	.format(indent + 4, listener));
            }
        }
        return result.toString();
    }
    
    public String formatIndented(int indent)
    { return format(indent,null); }

    @Override
    public String toString()
    { return formatIndented(0); }
}
