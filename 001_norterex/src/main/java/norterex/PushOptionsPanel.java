/*
 * Push options sub-panel: two checkboxes mirroring the GitSettings always-configure-tracking and
 * push-tags flags, stacked on separate lines with LayoutBuilder and written back on save.
 * createPanel must precede load and save.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

final class PushOptionsPanel
{
  private final GitSettings settings;
  private CheckBoxField autoTrackCheckbox;
  private CheckBoxField pushTagsCheckbox;

  public PushOptionsPanel( GitSettings settings )
  {
    this.settings = settings;
  }

  public GridBuilder createPanel( Composite parent )
  {
    this.autoTrackCheckbox = new CheckBoxField( "Automatically set up tracking for new branches (requires push.default to be unset)", parent );
    this.autoTrackCheckbox.setChecked( this.settings.isAlwaysConfigureTracking() );
    this.pushTagsCheckbox = new CheckBoxField( "Push all tags", parent );
    this.pushTagsCheckbox.setChecked( this.settings.isPushTags() );

    // Unlike the other sub-panels, this one uses LayoutBuilder, with nextLine putting the tags
    // checkbox below the tracking one.
    LayoutBuilder b = LayoutBuilder.create( parent );
    b.add( this.autoTrackCheckbox );
    b.nextLine();
    b.add( this.pushTagsCheckbox );
    return b.build();
  }

  public void load( MnemonicAssigner mnemonics )
  {
    this.autoTrackCheckbox.attachTo( mnemonics );
    this.pushTagsCheckbox.attachTo( mnemonics );
  }

  public void save()
  {
    this.settings.setAlwaysConfigureTracking( this.autoTrackCheckbox.isChecked() );
    this.settings.setPushTags( this.pushTagsCheckbox.isChecked() );
  }
}
