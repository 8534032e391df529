// Scripts shared by the EMCO pages.

// Opens a url in a large popup window; the footer links call it.
function openLargePopup(url, name) {
    var popup = window.open(url, name, "width=800,height=600,resizable=yes,scrollbars=yes");
    popup.focus();
}
