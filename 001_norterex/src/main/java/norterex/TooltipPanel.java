/*
 * Wraps a content control in a two-child panel whose hidden info icon label turns into a tooltip
 * on demand. wrap(Composite) must run first: it creates the container, computes the spacing and
 * adds the label as the first child. The caller then creates the content inside the returned
 * container, so it becomes the second child that PairLayout expects. setTooltip toggles a plain
 * tooltip, and configureTooltip installs a rich one.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container that contains a content widget and an optional wrapping tooltip label.
 * <p>
 * Tooltip appears only when {@linkplain #setTooltip called} explicitly.
 */
public final class TooltipPanel
implements ContentWrapper
{
// Class members
	public static final ContentWrapper PASSTHROUGH = new PassThroughWrapper();
	/**
	 * Chosen at construction; wrap turns it into pixels.
	 */
	private final boolean hasSpacing;
	private final @NotNull Image image;

	public static Label createTooltipLabel( Composite parent ){
		return newLabel( Icons.getInfoSmall(), parent );
	}

/*##################################################################################################
|  Instance members
|#################################################################################################*/
	private Tooltip tooltipSupport;

	/**
	 * Package-visible so that PairLayout can read the container, spacing and label; all three stay
	 * null or zero until wrap(Composite) runs.
	 */
	Composite container;
	int spacing;
	Label label;

/*==================================================================================================
|  Class native section
|#################################################################################################*/
	public TooltipPanel(){ this( false ); }

	public TooltipPanel( boolean spacing ){ this( spacing, Icons.getInfoSmall() ); }
	public TooltipPanel( boolean spacing, @NotNull Image image ){
		this.hasSpacing = spacing;
		this.image = image;
	}

/*==================================================================================================
|  Instance overridden methods
|#################################################################################################*/
	@Override
	public @NotNull Composite wrap( @NotNull Composite parent ){
		container = WidgetFactory.createPanel( parent );
		// Example: a gap of 4 at a DPI factor of 2 gives 8 pixels between content and label.
		spacing = hasSpacing ? DialogMetrics.getDefaults().getGap() * WidgetUtils.getDpiFactorOf( container ) : 0;
		container.setLayout( new PairLayout( this ) );

		label = newLabel( image, container );
		// The label is the first child, which PairLayout checks, and it stays hidden until a
		// tooltip is set.
		label.setVisible( false );

		return container;
	}

	@Override
	public @NotNull Control wrap( @NotNull Control control ){
		// Returns the container built by wrap(Composite), not the given control, so that method
		// must have been called before.
		return container;
	}

/*==================================================================================================
|  Instance own methods
|#################################################################################################*/
	public void setTooltip( @Nullable String text ){
		if( text!=null ){
			label.setToolTipText( text );
			// A re-layout is requested only when visibility changes; updating the text of a
			// visible label needs none.
			if( label.getVisible() ) return;
			label.setVisible( true );
		}else{
			if( !label.getVisible() ) return;
			label.setVisible( false );
			label.setToolTipText( null );
		}
		container.requestLayout();
	}

	/**
	 * Adds some detailed tooltip text instead of the simple one.
	 *
	 * @param text - the non trivial text to set
	 * @param fragmentProvider - inserts additional fragments
	 */
	public void configureTooltip( @NotNull String text, @NotNull Consumer<StyledTextWriter> fragmentProvider ){
		if( tooltipSupport==null ){
			// Created once, on first use. The plain tooltip text is cleared so it doesn't show
			// alongside the rich one.
			tooltipSupport = new Tooltip( label );
			tooltipSupport.setCompact( false );

			label.setToolTipText( null );
		}

		// The content is rebuilt on every call: fragmentProvider appends to the writer, which is
		// then rendered into a fresh builder.
		StyledTextWriter writer = new StyledTextWriter( ComponentKind.tooltip, container, text );
		fragmentProvider.accept( writer );

		StyledTextBuilder builder = new StyledTextBuilder();
		writer.writeTo( builder );

		tooltipSupport.setContent( builder );
		label.setVisible( true );
		container.requestLayout();
	}

/*==================================================================================================
|  Auxiliary methods
|#################################################################################################*/
	private static @NotNull Label newLabel( Image image, @NotNull Composite parent ){
		Label label = WidgetFactory.createImageLabel( image, parent );
		return label;
	}
}
