/*
 * Header parser that adds person-ident parsing, mapping each parsed ident through a PersonMapper
 * for subclasses' person headers.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PersonHeaderParser extends ObjectHeaderParser {

    private final PersonMapper personMapper;

    protected PersonHeaderParser(@NotNull PersonMapper personMapper) {
        this.personMapper = personMapper;
    }

    /**
     * The ident is parsed from ptr, just after the header prefix, then passed through the mapper.
     */
    public PersonIdent2 parsePerson(byte[] raw, int ptr) {
        return this.personMapper.map(GitTextUtils.parseIdent(raw, ptr));
    }
}
