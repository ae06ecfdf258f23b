/*
 * Presents a ProjectTemplate as an IssueLinkView: the name is the template string, and the links
 * are the template's projects, which may be null.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class IssueLinkAdapter implements IssueLinkView
{
    final ProjectTemplate link;
    
    IssueLinkAdapter(final IssueLinkResult resultRef, final ProjectTemplate link) {
        this.link = link;
    }
    
    @Override
    public String getName() {
        return this.link.getTemplate();
    }
    
    @Nullable
    @Override
    public List getLinks() {
        return this.link.getProjects();
    }
}
