package data.codec;

import app.util.AppException;
import app.util.HexBytes;
import app.util.MutableInt;

/**
 * Простая реализация BER-TLV-записи.
 * <b>Мутабельная</b>, <b>не поддерживает многопоточность</b>.
 */
public class BerTlv
{
    /** Тэг */
    public int tag;
    /** Значение */
    public final HexBytes value;
    
    /** Создание пустой TLV-записи */
    public BerTlv()
    {
        this.tag = 0;
        this.value = new HexBytes();
    }
    
    /** 
     * Создание TLV-записи, которая получена распарсиванием {@code data}.
     * @param data Байты TLV-кодирования
     * @throws AppException 
     *      если данные не соответствуют формату BER-TLV.
     */
    public BerTlv(HexBytes data)
    {
        this();
        parse(data);
    }
    
    /**
     * Преобразовать в байты TLV-кодирования следующие тэг и значение
     * @param tag Тэг вложенного кодирования 
     * @param value Значение вложенного кодирования 
     * @return Готовое TLV-кодирование
     */
    public static HexBytes encode(int tag, final HexBytes value)
    {
        final HexBytes result = new HexBytes();
        // The extra 4 bytes are only a sizing hint: a tag can take up to 4 bytes and a length up
        // to 5, so a long header may still grow the buffer.
        result.ensureCapacity(value.length() + 4);
        writeTag(result, tag);
        writeLength(result, value.length());
        result.append(value);
        return result;
    }
    
    /**
     * Внести тэг в результирующий массив байт
     * @param result Результирующий массив байт
     * @param tag Тэг
     */
    public static void writeTag(final HexBytes result, int tag)
    {
        // Tag bytes go out most significant first, and leading zero bytes are skipped. For
        // example, 0x9F02 is written as 9F 02. A zero tag still writes one byte.
        int spec;
        if ((spec = (tag >>> 8)) != 0)
        {
            if ((spec =(tag >>> 16)) != 0)
            {
                if ((spec = (tag >>> 24)) != 0)
                    result.append(spec);
                result.append(tag >>> 16);
            }
            result.append(tag >>> 8);
        }
        result.append(tag);
    }
    
    /**
     * Внести длину в результирующий массив байт
     * @param result Результирующий массив байт
     * @param length Длина значения
     */
    public static void writeLength(final HexBytes result, int length)
    {
    	int spec;
        // Below 0x80 the length is a single short-form byte. Otherwise a prefix 0x81..0x84 gives
        // the count of length bytes that follow. For example, 200 is written as 81 C8 and 0x1234
        // as 82 12 34.
        if (length >= 0x80)
        {
            if ((spec = (length >>> 8)) != 0)
            {
                if ((spec =(length >>> 16)) != 0)
                {
                    if ((spec = (length >>> 24)) != 0)
                    {
                        result.append(0x84);
                        result.append(spec);
                    }
                    else
                        result.append(0x83);
                    result.append(length >>> 16);
                }
                else
                    result.append(0x82);
                result.append(length >>> 8);
            }
            else
                result.append(0x81);
        }
        result.append(length & 0xFF);
    }
    
    /**
     * Прочитать TLV-запись с позиции {@code position} массива {@code data}
     * и поместить её в {@code node}.
     * @param data Вместилище байт TLV-записей
     * @param position Смещение начала TLV-записи в байтах TLV-записей
     * @param node Куда поместить прочитанную TLV-запись
     * @return {@code true} если TLV-запись прочитана и помещена в {@code node}
     */
    public static boolean parseTlv(final HexBytes data
    	, final MutableInt position, BerTlv node)
    {
    	// The work is done on a copy, so `position` moves only when the whole record is read and
    	// fits.
    	final MutableInt pos = new MutableInt(position.value);
    	final MutableInt tag = new MutableInt(0);
        if (!readTag(data, pos, tag))
            return false;
    
        final MutableInt length = new MutableInt(0);
        if (!readLength(data, pos, length))
            return false;
        
        // The whole value must lie inside `data`, otherwise the record is rejected.
        if ((pos.value + length.value) > data.length())
            return false;
        
        node.tag = tag.value;
        node.value.clear();
        node.value.appendRange(data, pos.value, length.value);
        position.value = pos.value + length.value;
        return true;
    }
    
    /**
     * Прочитать длину записи с позиции {@code pos} массива {@code data}
     * и поместить в {@code length},
     * а также поместить в {@code pos} следующую позицию за длиной.
     * @param data Вместилище байт TLV-записей
     * @param pos Смещение начала длины записи в байтах TLV-записей
     * @param length Куда поместить прочитанную длину записи
     * @return {@code true} если удалось успешно прочитать длину записи
     */
    public static boolean readLength(final HexBytes data
    	,MutableInt pos, final MutableInt length)
    {
        // A failed read leaves the length at 0.
        length.value = 0;
        if (pos.value >= data.length())
            return false;
    
        int bytes;
        final int i = data.byteAt(pos.value);
        
        // Короткая форма
        if (i < 0x80)
        {
            length.value = i;
            pos.value++;
        }
    
        // Длинная форма, не более 4 байт длины
        else if (i != 0x80 && i <= 0x84)
        {
            // The low bits give 1..4 length bytes. For example, 82 01 00 reads as 256. 0x80, the
            // indefinite form, is rejected above.
            bytes = i & 0x7F;
            // All length bytes must be present before any is consumed. After the negative-length
            // check below fails, `pos` has already moved, which is why `parseTlv` passes a copy.
            if (pos.value + 1 + bytes > data.length())
                return false;
            pos.value++;
            while (bytes > 0)
            {
                length.value <<= 8;
                length.value |= data.byteAt(pos.value);
                pos.value++;
                bytes--;
            }
            
            // Длина из 4 байт может оказаться отрицательной
            if (length.value < 0)
                return false;
        }
        
        // Неопределённая длина или слишком длинная форма
        else
            return false;
    
        return true;
    }
    
    /**
     * Прочитать тэг записи с позиции {@code pos} массива {@code data}
     * и поместить в {@code result},
     * а также поместить в {@code pos} следующую позицию за тэгом.
     * @param data Вместилище байт TLV-записей
     * @param pos Смещение начала тэга записи в байтах TLV-записей
     * @param result Куда поместить тэг записи
     * @return {@code true} если удалось успешно прочитать тэг записи
     */
    public static boolean readTag(final HexBytes data, MutableInt pos
    	, final MutableInt result)
    {
    	final int len = data.length();
    	final int i0 = pos.value;
    	if (i0 >= len)
    		return false;
    	
    	int i = i0 + 1;
    	int tag = data.byteAt(i0);
    	
    	// Low 5 bits all set mean the tag continues in the following bytes. For example, 9F 02
    	// reads as 0x9F02.
    	if ((tag & 0x1F) != 0x1F)
    	{
    		//Короткая форма
    		result.value = tag;
    	}
    	else if (i == len)
    		return false;
    	else
    	{
    		//Длинная форма
    		final int second = data.byteAt(i++);
    		// A second byte of 0x00 or 0x80 is rejected.
    		if (    second == 0x00
    			|| second == 0x80)
    			return false; //Недопустимый тэг
    		
    		// A second byte with the top bit clear ends the tag. With the top bit set, exactly one
    		// more byte follows, and its top bit must be clear. For example, BF 81 01 reads as
    		// 0xBF8101. Tags longer than 3 bytes are rejected.
    		if (second < 0x80)
    		{
    			//2-байтовый тэг
    			result.value = (tag << 8) | second;
    		}
    		else if (i == len)
    			return false;
    		else
    		{
    			//3-байтовый тэг
    			final int t = data.byteAt(i);
    			if (t > 0x7F)
    				return false;
    			result.value = t | (tag << 16) | (second << 8);
    			i++;
    		}
    	}

    	// A zero tag reports failure even though `pos` has already moved past it.
    	pos.value = i;
        return result.value != 0;
    }
    
    /**
     * Определить, является ли тэг констрактированным
     * @param tag Тэг
     * @return {@code true} если тэг констрактированный
     */
    public static boolean isConstructed(int tag)
    { 
        if (tag == 0)
            return false;
        // Признак находится в первом байте тэга
        for (; (tag & 0xFF00) != 0x0000; tag >>>= 8) {}
        return (tag & 0x00000020) != 0x00;
    }
    
    /**
     * Проверить, являются ли данные ровно одной корректной BER-TLV-записью,
     * включая все вложенные кодирования.
     * @param data TLV-записи 
     * @return {@code true} если формат верен
     */
    public static boolean isWellFormed(final HexBytes data)
    {
        final BerTlv root = new BerTlv();
        final MutableInt nodeLength = new MutableInt(0);
        
        // Чтение первого узла
        if (!parseTlv(data, nodeLength, root))
            return false;
        
        // Узел должен занимать все данные
        if (nodeLength.value != data.length())
            return false;
        
        // Only constructed values are checked recursively. Primitive value bytes are not
        // inspected.
        if (root.isConstructed())
            //Рекурсивная проверка вложенных кодирований
            return validateNested(root.value);
        else
        	//Узел без рекурсивных вложений.
            return true; 
    }
    
    /**
     * Проверить последовательность TLV-записей, рекурсивно
     * для констрактированных записей.
     */
    public static boolean validateNested(final HexBytes nodes)
    {
        final MutableInt nodeLength = new MutableInt(0);
        final BerTlv parsedNode = new BerTlv();
        
        // Чтение узлов
        while (nodeLength.value < nodes.length())
        {
            if (!parseTlv(nodes, nodeLength, parsedNode))
                return false;
            if (    parsedNode.isConstructed()
            	&& !validateNested(parsedNode.value))
                // Неверное вложенное кодирование
                return false;
        }
        return nodeLength.value == nodes.length();
    }

    /**
     * Получить первый дочерний элемент с тэгом {@code tag}
     */
    public BerTlv getChild(int tag)
    { return getChild(tag, 1); }
    
    /**
     * Получить дочерний элемент, вложенный непосредственно в текущий
     * констрактированный узел, с тэгом {@code tag}.
     * @param tag Искомый тэг
     * @param from Порядковый номер (с 1) среди дочерних элементов с этим тэгом
     * @return Дочерний BER-TLV или пустая запись, если он не найден
     */
    public BerTlv getChild(int tag, int from)
    { 
        // A primitive or empty record has no children, so an empty record is returned instead of
        // null. The value is parsed again on every call.
        return (!isConstructed()) ? new BerTlv()
        	: new BerTlvList(value).getChild(tag, from);
    }
    
    /**
     * Найти узел по пути из шестнадцатеричных тэгов, разделённых '/'.
     * @param path путь к атрибуту
     * @return Дочерний BER-TLV или пустая запись, если он не найден
     */
    public BerTlv getChildByPath(String path)
    { 
        return (!isConstructed()) ? new BerTlv()
        	: new BerTlvList(value).getChildByPath(path);
    }
    
    /** Очищает тэг и значение */
    public void clear()
    {
        tag = 0;
        value.clear();
    }
    
    /**
     * Парсит массив байт и заполняет поля текущего элемента.
     * @throws AppException 
     *      если в массиве <code> data </code> нет корректной BER-TLV-записи
     */
    public void parse(HexBytes data)
    {
        clear();
        // Validation runs before reading, so on malformed input the record stays cleared, with tag
        // 0 and an empty value.
        AppException.check(isWellFormed(data)
        	,"Некорректная BER-TLV запись");
        // The result is ignored because `isWellFormed` has already shown that this read succeeds.
        parseTlv(data, new MutableInt(0), this);
    }
    
    /**
     * Имеет ли объект ненулевой <code> tag </code> 
     * (то есть текущая запись не пустая).
     */
    public boolean hasTag() { return tag != 0; }
    
    /**
     * Сконструирован этот тэг или нет
     * @return {@code true} если да
     */
    public boolean isConstructed() { return isConstructed(tag); }
    
    /** Делает копию TLV объекта*/
    @Override
    public BerTlv clone()
    {
        BerTlv result = new BerTlv();
        result.tag = this.tag;
        // The clone has its own `HexBytes` object, separate from this record's.
        result.value.set(this.value);
        return result;
    }
    
    /**
     * An empty record encodes to no bytes at all, not to a zero tag.
     */
    public HexBytes toBytes() 
    { return tag != 0 ? encode(tag, value) : new HexBytes(); }
    
    /** Два тлв-контейнера равны,если у них совпадают тэги и значения */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        BerTlv other = obj instanceof BerTlv ? (BerTlv)obj : null;
        return other != null 
        	&& tag == other.tag 
        	&& value.contentEquals(other.value);
    }
    
    @Override
    public String toString()
    { return toBytes().toHex(); }
}
